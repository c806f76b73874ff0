/*
 * Binds a FrameLayout-rooted window layout with nine required children: two nested FrameLayouts,
 * an AvatarView, an ImageView, three TextViews and two plain View dividers. inflate creates the
 * view tree from the layout resource and passes it to bind. bind checks the children one by one
 * and constructs the binding only when all of them are present. Callers then use the final fields
 * directly; the binding holds no other state and does no work after construction.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dx.show.ui.widgets.AvatarView;

public final class ViewLiveLinkMicWindowBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final FrameLayout contentLayout;

  @NonNull
  public final AvatarView avatar;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final FrameLayout micLayout;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final TextView timeText;

  @NonNull
  public final View topDivider;

  @NonNull
  public final View bottomDivider;

  /**
   * The constructor does no checks of its own. bind is the path that guarantees every argument is
   * non-null, so direct callers must ensure that themselves.
   */
  public ViewLiveLinkMicWindowBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout contentLayout, @NonNull AvatarView avatar, @NonNull ImageView icon,
      @NonNull FrameLayout micLayout, @NonNull TextView nameText, @NonNull TextView statusText,
      @NonNull TextView timeText, @NonNull View topDivider, @NonNull View bottomDivider) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.avatar = avatar;
    this.icon = icon;
    this.micLayout = micLayout;
    this.nameText = nameText;
    this.statusText = statusText;
    this.timeText = timeText;
    this.topDivider = topDivider;
    this.bottomDivider = bottomDivider;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewLiveLinkMicWindowBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the inflater creates no layout params for the root, so the root
    // element's layout attributes are dropped. The caller must attach the view itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewLiveLinkMicWindowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutIds2.view_live_link_mic_window, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewLiveLinkMicWindowBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id for the error below.
    int id;
    missingId: {
      // Lookups run in constructor-argument order. id is reassigned before each one, so breaking
      // out leaves the failing id for the error message.
      id = ResourceIds.contentLayout;
      FrameLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = ResourceIds.avatar;
      AvatarView avatar = ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }

      id = ResourceIds.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = ResourceIds.micLayout;
      FrameLayout micLayout = ViewBindings.findChildViewById(rootView, id);
      if (micLayout == null) {
        break missingId;
      }

      id = ResourceIds.nameText;
      TextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = ResourceIds.statusText;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = ResourceIds.timeText;
      TextView timeText = ViewBindings.findChildViewById(rootView, id);
      if (timeText == null) {
        break missingId;
      }

      id = ResourceIds.topDivider;
      View topDivider = ViewBindings.findChildViewById(rootView, id);
      if (topDivider == null) {
        break missingId;
      }

      // This is the last check. The constructor runs only once bottomDivider is found, so a partly
      // built binding never escapes bind.
      id = ResourceIds.bottomDivider;
      View bottomDivider = ViewBindings.findChildViewById(rootView, id);
      if (bottomDivider == null) {
        break missingId;
      }

      return new ViewLiveLinkMicWindowBinding((FrameLayout) rootView, contentLayout, avatar, icon,
          micLayout, nameText, statusText, timeText, topDivider, bottomDivider);
    }
    // getResourceName turns the numeric id into its package:type/entry name, so the message is
    // readable instead of showing a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
