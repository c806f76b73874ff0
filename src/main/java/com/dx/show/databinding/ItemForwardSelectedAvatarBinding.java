/*
 * Binds the selected-avatar layout, a FrameLayout that holds both a group avatar widget and a
 * single avatar widget. bind is called directly here and also from the overflow and
 * selected-target bindings. Those callers pass an included child view as the root, so the same two
 * ID lookups then run inside each included copy.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dx.show.ui.widgets.AvatarView;
import com.dx.show.ui.widgets.GroupAvatarView;

public final class ItemForwardSelectedAvatarBinding implements ViewBinding {
  @NonNull
  public final FrameLayout root;

  @NonNull
  public final GroupAvatarView groupAvatar;

  @NonNull
  public final AvatarView avatarView;

  public ItemForwardSelectedAvatarBinding(@NonNull FrameLayout root,
      @NonNull GroupAvatarView groupAvatar, @NonNull AvatarView avatarView) {
    this.root = root;
    this.groupAvatar = groupAvatar;
    this.avatarView = avatarView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return root;
  }

  @NonNull
  public static ItemForwardSelectedAvatarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemForwardSelectedAvatarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and attaches afterwards so that bind works on the FrameLayout root; parent
    // must be non-null when attachToParent is true.
    View root = inflater.inflate(LayoutIds.itemForwardSelectedAvatar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemForwardSelectedAvatarBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The search stays inside rootView's subtree, so when one screen holds several copies of
      // this layout, each binding reaches only its own two widgets.
      id = ResourceIds.groupAvatar;
      GroupAvatarView groupAvatar = ViewBindings.findChildViewById(rootView, id);
      if (groupAvatar == null) {
        break missingId;
      }

      id = ResourceIds.avatarView;
      AvatarView avatarView = ViewBindings.findChildViewById(rootView, id);
      if (avatarView == null) {
        break missingId;
      }

      // Every caller's root, including an included view passed in by another binding, must be a
      // FrameLayout, otherwise this throws ClassCastException.
      return new ItemForwardSelectedAvatarBinding((FrameLayout) rootView, groupAvatar, avatarView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
