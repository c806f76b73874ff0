/*
 * Wraps the inflated notification row so callers reach its single text view through a field
 * instead of a lookup. Both inflate overloads feed into bind, which finds the text child under the
 * root and casts the root to FrameLayout. If the child is missing, bind throws a
 * NullPointerException that names the absent ID.
 */
package com.dx.show.databinding;

import app.resources.ResourceIds;
import app.resources.LayoutIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemConversationNotificationBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final TextView text;

  public ItemConversationNotificationBinding(@NonNull FrameLayout rootView, @NonNull TextView text
      ) {
    this.rootView = rootView;
    this.text = text;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemConversationNotificationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemConversationNotificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false still lets the parent supply layout params for the row.
    // Attaching by hand afterwards means bind receives the row itself rather than the parent that
    // an attached inflate would return.
    View root = inflater.inflate(LayoutIds.item_conversation_notification, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemConversationNotificationBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = ResourceIds.notificationText;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      return new ItemConversationNotificationBinding((FrameLayout) rootView, text);
    }
    // The message uses the resource name rather than the raw integer, so a layout that drops or
    // renames the text view shows up clearly in a crash log.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
