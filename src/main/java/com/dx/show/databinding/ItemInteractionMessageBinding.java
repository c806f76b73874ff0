/*
 * Binds the message row layout LayoutIds2.item_interaction_message. It holds an ImageView, a
 * FrameLayout, a MessageBadgeView and three TextViews under a ConstraintLayout root. inflate
 * builds the view tree and passes it to bind. bind looks up the six children by id in a fixed
 * order and hands them to the constructor in that same order. At the first missing child it throws
 * an exception with that child's resource name instead.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dx.show.ui.widgets.MessageBadgeView;

public final class ItemInteractionMessageBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout badgeContainer;

  @NonNull
  public final MessageBadgeView badge;

  /**
   * Bound to the child with id ResourceIds.messageIcon.
   */
  @NonNull
  public final ImageView icon;

  /**
   * Bound to ResourceIds.detailText.
   */
  @NonNull
  public final TextView subtitleText;

  /**
   * Bound to ResourceIds.messageTimeText.
   */
  @NonNull
  public final TextView timeText;

  @NonNull
  public final TextView titleText;

  /**
   * Arguments follow bind's lookup order, which differs from the field declaration order.
   */
  public ItemInteractionMessageBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView icon, @NonNull FrameLayout badgeContainer,
      @NonNull MessageBadgeView badge, @NonNull TextView titleText,
      @NonNull TextView subtitleText, @NonNull TextView timeText) {
    this.rootView = rootView;
    this.icon = icon;
    this.badgeContainer = badgeContainer;
    this.badge = badge;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.timeText = timeText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemInteractionMessageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemInteractionMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With false passed here the parent only lends layout parameters. The addView below is the
    // only attach and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(LayoutIds2.item_interaction_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemInteractionMessageBinding bind(@NonNull View rootView) {
    // The id of the last lookup is kept so a missing view can be reported by name.
    int id;
    missingId: {
      id = ResourceIds.messageIcon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = ResourceIds.badgeContainer;
      FrameLayout badgeContainer = ViewBindings.findChildViewById(rootView, id);
      if (badgeContainer == null) {
        break missingId;
      }

      id = ResourceIds.badge;
      // If the view under this id is not a MessageBadgeView, the cast throws a ClassCastException
      // rather than the missing-view exception.
      MessageBadgeView badge = (MessageBadgeView) ViewBindings.findChildViewById(rootView, id);
      if (badge == null) {
        break missingId;
      }

      id = ResourceIds.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ResourceIds.detailText;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = ResourceIds.messageTimeText;
      TextView timeText = ViewBindings.findChildViewById(rootView, id);
      if (timeText == null) {
        break missingId;
      }

      // Reached once all six lookups found views. The root itself must be a ConstraintLayout for
      // this cast to succeed.
      return new ItemInteractionMessageBinding((ConstraintLayout) rootView, icon, badgeContainer,
          badge, titleText, subtitleText, timeText);
    }
    // Example: if the icon and the ResourceIds.badgeContainer view are found but ResourceIds.badge
    // is missing, the break leaves id at badge. The exception names that resource, and the three
    // text lookups never run.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
