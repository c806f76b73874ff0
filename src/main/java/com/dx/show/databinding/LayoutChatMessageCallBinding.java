/*
 * Binds the layout_chat_message_call layout: a LinearLayout root with an ImageView icon and a
 * title TextView. container is the root itself rather than a separate child. inflate produces the
 * detached root and adds it to the parent when asked. bind then looks up icon and title by id and
 * throws NullPointerException naming the first one missing.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class LayoutChatMessageCallBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final TextView title;

  public LayoutChatMessageCallBinding(@NonNull LinearLayout rootView, @NonNull ImageView icon,
      @NonNull LinearLayout container, @NonNull TextView title) {
    this.rootView = rootView;
    this.icon = icon;
    this.container = container;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutChatMessageCallBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutChatMessageCallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach false so bind always gets the layout root. addView needs a non-null
    // parent.
    View root = inflater.inflate(LayoutIds2.layout_chat_message_call, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutChatMessageCallBinding bind(@NonNull View rootView) {
    // id holds the first required view that could not be found.
    int id;
    // id is set before each lookup so the error path knows which view was absent. icon is checked
    // first, then title.
    missingId: {
      id = ResourceIds.call_message_icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      // The root doubles as container. This cast comes after the icon lookup, so a missing icon is
      // reported before a wrong root type would throw ClassCastException.
      LinearLayout container = (LinearLayout) rootView;

      id = ResourceIds.call_message_title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new LayoutChatMessageCallBinding((LinearLayout) rootView, icon, container, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
