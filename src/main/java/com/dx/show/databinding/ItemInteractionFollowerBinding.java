/*
 * Binds the follower row layout LayoutIds2.item_interaction_follower: an AvatarView, an ImageView
 * and four TextViews under a ConstraintLayout root. inflate creates the tree and delegates to
 * bind. bind resolves the six children by id one after another and throws on the first missing
 * one, naming its resource. Otherwise it passes them to the constructor in lookup order, which is
 * also the constructor's parameter order.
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

public final class ItemInteractionFollowerBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView actionText;

  @NonNull
  public final AvatarView avatar;

  /**
   * Bound to the child with id ResourceIds.followerIcon.
   */
  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView nameText;

  /**
   * Bound to ResourceIds.detailText.
   */
  @NonNull
  public final TextView statusText;

  /**
   * Bound to ResourceIds.titleText, while nameText uses ResourceIds.nameText.
   */
  @NonNull
  public final TextView subtitleText;

  /**
   * Arguments arrive in bind's lookup order: avatar, icon, name, subtitle, action, status. No
   * checks happen here.
   */
  public ItemInteractionFollowerBinding(@NonNull ConstraintLayout rootView,
      @NonNull AvatarView avatar, @NonNull ImageView icon, @NonNull TextView nameText,
      @NonNull TextView subtitleText, @NonNull TextView actionText, @NonNull TextView statusText) {
    this.rootView = rootView;
    this.avatar = avatar;
    this.icon = icon;
    this.nameText = nameText;
    this.subtitleText = subtitleText;
    this.actionText = actionText;
    this.statusText = statusText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemInteractionFollowerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemInteractionFollowerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching the view, so the parent only supplies layout
    // parameters. The addView below attaches it when asked and needs a non-null parent.
    View root = inflater.inflate(LayoutIds2.item_interaction_follower, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemInteractionFollowerBinding bind(@NonNull View rootView) {
    // The id of the last lookup is kept so a missing view can be reported by name.
    int id;
    missingId: {
      id = ResourceIds.avatar;
      AvatarView avatar = (AvatarView) ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }

      id = ResourceIds.followerIcon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = ResourceIds.nameText;
      TextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = ResourceIds.titleText;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = ResourceIds.actionText;
      TextView actionText = ViewBindings.findChildViewById(rootView, id);
      if (actionText == null) {
        break missingId;
      }

      id = ResourceIds.detailText;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      // All six lookups succeeded. The cast requires the root view to be a ConstraintLayout, or a
      // ClassCastException is thrown.
      return new ItemInteractionFollowerBinding((ConstraintLayout) rootView, avatar, icon,
          nameText, subtitleText, actionText, statusText);
    }
    // Example: with the avatar and ResourceIds.followerIcon present but ResourceIds.nameText
    // absent, the break leaves id at nameText. The exception then names that resource, and the
    // three remaining lookups never run.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
