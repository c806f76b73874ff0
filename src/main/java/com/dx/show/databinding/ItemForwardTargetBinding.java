/*
 * Binds a forward target row: group and single avatar widgets, a check image, an overlay frame and
 * a name text inside a ConstraintLayout root. Unlike the selected layouts, the two avatar widgets
 * are direct children here rather than an include, so they are found by ID and held as fields with
 * no nested binding. inflate delegates to bind, which checks the five children in field order and
 * throws on the first one absent.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dx.show.ui.widgets.AvatarView;
import com.dx.show.ui.widgets.GroupAvatarView;

public final class ItemForwardTargetBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final GroupAvatarView groupAvatar;

  @NonNull
  public final AvatarView avatarView;

  @NonNull
  public final ImageView checkImage;

  @NonNull
  public final FrameLayout overlayFrame;

  /**
   * Filled from the view with ID ResourceIds.targetNameText.
   */
  @NonNull
  public final TextView nameText;

  public ItemForwardTargetBinding(@NonNull ConstraintLayout root,
      @NonNull GroupAvatarView groupAvatar, @NonNull AvatarView avatarView,
      @NonNull ImageView checkImage, @NonNull FrameLayout overlayFrame,
      @NonNull TextView nameText) {
    this.root = root;
    this.groupAvatar = groupAvatar;
    this.avatarView = avatarView;
    this.checkImage = checkImage;
    this.overlayFrame = overlayFrame;
    this.nameText = nameText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static ItemForwardTargetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemForwardTargetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so that bind receives the row root rather than the parent; a true
    // attachToParent with a null parent fails in addView.
    View root = inflater.inflate(LayoutIds.itemForwardTarget, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemForwardTargetBinding bind(@NonNull View rootView) {
    // Keeps the ID being looked up, so the exception after the labeled block names the first
    // missing view.
    int id;
    missingId: {
      // Because each lookup infers its target type from the variable, a view with the right ID but
      // a different class throws ClassCastException here rather than returning null.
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

      id = ResourceIds.checkImage;
      ImageView checkImage = ViewBindings.findChildViewById(rootView, id);
      if (checkImage == null) {
        break missingId;
      }

      id = ResourceIds.overlayFrame;
      FrameLayout overlayFrame = ViewBindings.findChildViewById(rootView, id);
      if (overlayFrame == null) {
        break missingId;
      }

      id = ResourceIds.targetNameText;
      TextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      // Casting fails with ClassCastException if the row root is not a ConstraintLayout.
      return new ItemForwardTargetBinding((ConstraintLayout) rootView, groupAvatar, avatarView,
          checkImage, overlayFrame, nameText);
    }
    // getResourceName can itself throw Resources.NotFoundException if the ID is unknown to the
    // view's resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
