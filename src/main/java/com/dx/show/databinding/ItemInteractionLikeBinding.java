/*
 * Binds the like row layout LayoutIds2.item_interaction_like: an InteractionAvatarStackView, a
 * ShapeableImageView and three TextViews under a ConstraintLayout root. inflate produces the tree
 * and calls bind. bind finds the five children by id in a set order and constructs the binding, or
 * throws an exception naming the first id that is absent. Field names do not always match the ids
 * they are read from, so the bind lookups are the reference for which view each field holds.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dx.show.ui.widgets.InteractionAvatarStackView;
import com.google.android.material.imageview.ShapeableImageView;

public final class ItemInteractionLikeBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final InteractionAvatarStackView avatarStack;

  /**
   * Bound to the child with id ResourceIds.coverImage.
   */
  @NonNull
  public final ShapeableImageView avatarImage;

  /**
   * Bound to ResourceIds.contentText.
   */
  @NonNull
  public final TextView countText;

  /**
   * Bound to ResourceIds.detailText.
   */
  @NonNull
  public final TextView timeText;

  @NonNull
  public final TextView titleText;

  /**
   * Parameter order matches bind's lookup order: stack, image, title, count, time.
   */
  public ItemInteractionLikeBinding(@NonNull ConstraintLayout rootView,
      @NonNull InteractionAvatarStackView avatarStack, @NonNull ShapeableImageView avatarImage,
      @NonNull TextView titleText, @NonNull TextView countText, @NonNull TextView timeText) {
    this.rootView = rootView;
    this.avatarStack = avatarStack;
    this.avatarImage = avatarImage;
    this.titleText = titleText;
    this.countText = countText;
    this.timeText = timeText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemInteractionLikeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemInteractionLikeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater only reads layout parameters from parent. The addView below is the one attach,
    // and attachToParent true requires a non-null parent.
    View root = inflater.inflate(LayoutIds2.item_interaction_like, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemInteractionLikeBinding bind(@NonNull View rootView) {
    // The id of the last lookup is kept so a missing view can be reported by name.
    int id;
    missingId: {
      id = ResourceIds.avatarStack;
      // A view under this id that is not an InteractionAvatarStackView makes the cast throw a
      // ClassCastException instead of the missing-view exception.
      InteractionAvatarStackView avatarStack = (InteractionAvatarStackView) ViewBindings.findChildViewById(rootView, id);
      if (avatarStack == null) {
        break missingId;
      }

      id = ResourceIds.coverImage;
      ShapeableImageView avatarImage = ViewBindings.findChildViewById(rootView, id);
      if (avatarImage == null) {
        break missingId;
      }

      id = ResourceIds.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ResourceIds.contentText;
      TextView countText = ViewBindings.findChildViewById(rootView, id);
      if (countText == null) {
        break missingId;
      }

      id = ResourceIds.detailText;
      TextView timeText = ViewBindings.findChildViewById(rootView, id);
      if (timeText == null) {
        break missingId;
      }

      return new ItemInteractionLikeBinding((ConstraintLayout) rootView, avatarStack, avatarImage,
          titleText, countText, timeText);
    }
    // Example: if the avatar stack and the ResourceIds.coverImage view exist but
    // ResourceIds.titleText does not, id still equals titleText here. The message carries that
    // name, and the contentText and detailText lookups are skipped.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
