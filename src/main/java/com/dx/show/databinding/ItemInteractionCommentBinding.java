/*
 * Binds the comment row layout LayoutIds2.item_interaction_comment. It exposes eleven child views
 * plus the ConstraintLayout root: two nested ConstraintLayouts, two AvatarViews, a
 * ShapeableImageView, an ImageView and five TextViews. Control runs from inflate to bind to the
 * constructor; bind resolves each child by id in a fixed sequence and stops at the first absent
 * one with an exception naming it. The constructor takes its views in that same lookup order,
 * which differs from the order the fields are declared in. Positional arguments must therefore be
 * matched against the constructor signature whenever either side changes.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dx.show.ui.widgets.AvatarView;
import com.google.android.material.imageview.ShapeableImageView;

public final class ItemInteractionCommentBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout bodyLayout;

  @NonNull
  public final TextView contentText;

  @NonNull
  public final ConstraintLayout headerLayout;

  @NonNull
  public final TextView likeCountText;

  /**
   * Bound to the child with id ResourceIds.titleText.
   */
  @NonNull
  public final TextView nameText;

  /**
   * Bound to the child with id ResourceIds.detailText.
   */
  @NonNull
  public final TextView replyCountText;

  @NonNull
  public final AvatarView avatar;

  /**
   * Bound to the child with id ResourceIds.coverImage.
   */
  @NonNull
  public final ShapeableImageView image;

  /**
   * Bound to the child with id ResourceIds.commentIcon.
   */
  @NonNull
  public final ImageView icon;

  @NonNull
  public final AvatarView replyAvatar;

  @NonNull
  public final TextView timeText;

  /**
   * Parameter order follows bind's lookup sequence, not field order. Nothing is checked here, so
   * the non-null guarantee holds only for instances built through bind.
   */
  public ItemInteractionCommentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout headerLayout, @NonNull ConstraintLayout bodyLayout,
      @NonNull AvatarView avatar, @NonNull ShapeableImageView image, @NonNull ImageView icon,
      @NonNull AvatarView replyAvatar, @NonNull TextView nameText, @NonNull TextView timeText,
      @NonNull TextView contentText, @NonNull TextView likeCountText,
      @NonNull TextView replyCountText) {
    this.rootView = rootView;
    this.headerLayout = headerLayout;
    this.bodyLayout = bodyLayout;
    this.avatar = avatar;
    this.image = image;
    this.icon = icon;
    this.replyAvatar = replyAvatar;
    this.nameText = nameText;
    this.timeText = timeText;
    this.contentText = contentText;
    this.likeCountText = likeCountText;
    this.replyCountText = replyCountText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemInteractionCommentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemInteractionCommentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view itself; attaching happens only through addView, which
    // needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(LayoutIds2.item_interaction_comment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemInteractionCommentBinding bind(@NonNull View rootView) {
    // The id of the last lookup is kept so a missing view can be reported by name.
    int id;
    missingId: {
      id = ResourceIds.headerLayout;
      ConstraintLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = ResourceIds.bodyLayout;
      ConstraintLayout bodyLayout = ViewBindings.findChildViewById(rootView, id);
      if (bodyLayout == null) {
        break missingId;
      }

      id = ResourceIds.avatar;
      // If the view under this id is not an AvatarView, the explicit cast throws a
      // ClassCastException instead of the missing-view exception. The same holds for the
      // replyAvatar lookup.
      AvatarView avatar = (AvatarView) ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }

      id = ResourceIds.coverImage;
      ShapeableImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = ResourceIds.commentIcon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = ResourceIds.replyAvatar;
      AvatarView replyAvatar = (AvatarView) ViewBindings.findChildViewById(rootView, id);
      if (replyAvatar == null) {
        break missingId;
      }

      id = ResourceIds.titleText;
      TextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = ResourceIds.timeText;
      TextView timeText = ViewBindings.findChildViewById(rootView, id);
      if (timeText == null) {
        break missingId;
      }

      id = ResourceIds.contentText;
      TextView contentText = ViewBindings.findChildViewById(rootView, id);
      if (contentText == null) {
        break missingId;
      }

      id = ResourceIds.likeCountText;
      TextView likeCountText = ViewBindings.findChildViewById(rootView, id);
      if (likeCountText == null) {
        break missingId;
      }

      id = ResourceIds.detailText;
      TextView replyCountText = ViewBindings.findChildViewById(rootView, id);
      if (replyCountText == null) {
        break missingId;
      }

      // Reached only when all eleven lookups returned views. The root must itself be a
      // ConstraintLayout for this cast to succeed.
      return new ItemInteractionCommentBinding((ConstraintLayout) rootView, headerLayout,
          bodyLayout, avatar, image, icon, replyAvatar, nameText, timeText, contentText,
          likeCountText, replyCountText);
    }
    // Example: if every view through ResourceIds.contentText exists but ResourceIds.likeCountText
    // does not, id still holds likeCountText and the message names that entry. The final lookup,
    // ResourceIds.detailText, never runs in that case.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
