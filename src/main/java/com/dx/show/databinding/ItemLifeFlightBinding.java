/*
 * Binds the flight row layout LayoutIds2.item_life_flight. It exposes fifteen child views plus the
 * ConstraintLayout root: two ImageViews, three LinearLayouts, seven TextViews and three plain
 * Views. inflate creates the tree and delegates to bind, which resolves the children by id one at
 * a time and either builds the binding or throws an exception naming the first absent id. Several
 * fields are read from ids whose names differ from the field names, so the lookup sequence in bind
 * is the reference for which view each field holds. The constructor's parameters follow that
 * lookup sequence rather than the field declaration order.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemLifeFlightBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView arrivalText;

  @NonNull
  public final LinearLayout centerContainer;

  /**
   * Bound to the child with id ResourceIds.departureText.
   */
  @NonNull
  public final TextView tvCabinSummary;

  /**
   * The three divider fields are typed as plain View. They are the last three lookups in bind, in
   * the order top, middle, bottom.
   */
  @NonNull
  public final View dividerBottom;

  @NonNull
  public final View dividerMiddle;

  @NonNull
  public final View dividerTop;

  @NonNull
  public final ImageView endIcon;

  @NonNull
  public final TextView durationText;

  @NonNull
  public final LinearLayout leftContainer;

  @NonNull
  public final LinearLayout rightContainer;

  @NonNull
  public final TextView statusText;

  /**
   * Bound to the child with id ResourceIds.startIcon.
   */
  @NonNull
  public final ImageView ivAirlineBadge;

  /**
   * Bound to ResourceIds.flightSubtitleText.
   */
  @NonNull
  public final TextView subtitleText;

  /**
   * Bound to ResourceIds.flightTimeText, while durationText uses ResourceIds.durationText.
   */
  @NonNull
  public final TextView timeText;

  /**
   * Bound to ResourceIds.flightTitleText.
   */
  @NonNull
  public final TextView titleText;

  /**
   * The sixteen parameters follow bind's lookup order: icons, containers, texts, then dividers.
   * Each is stored unchanged with no null check, so the guarantee comes only from bind.
   */
  public ItemLifeFlightBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivAirlineBadge,
      @NonNull ImageView endIcon, @NonNull LinearLayout leftContainer,
      @NonNull LinearLayout centerContainer, @NonNull LinearLayout rightContainer,
      @NonNull TextView titleText, @NonNull TextView subtitleText,
      @NonNull TextView tvCabinSummary, @NonNull TextView arrivalText, @NonNull TextView statusText,
      @NonNull TextView timeText, @NonNull TextView durationText, @NonNull View dividerTop,
      @NonNull View dividerMiddle, @NonNull View dividerBottom) {
    this.rootView = rootView;
    this.ivAirlineBadge = ivAirlineBadge;
    this.endIcon = endIcon;
    this.leftContainer = leftContainer;
    this.centerContainer = centerContainer;
    this.rightContainer = rightContainer;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.tvCabinSummary = tvCabinSummary;
    this.arrivalText = arrivalText;
    this.statusText = statusText;
    this.timeText = timeText;
    this.durationText = durationText;
    this.dividerTop = dividerTop;
    this.dividerMiddle = dividerMiddle;
    this.dividerBottom = dividerBottom;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLifeFlightBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLifeFlightBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false argument stops the inflater from attaching the view, so the parent only supplies
    // layout parameters. addView below attaches it when asked and requires a non-null parent.
    View root = inflater.inflate(LayoutIds2.item_life_flight, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLifeFlightBinding bind(@NonNull View rootView) {
    // The id of the last lookup is kept so a missing view can be reported by name.
    int id;
    missingId: {
      id = ResourceIds.startIcon;
      ImageView ivAirlineBadge = ViewBindings.findChildViewById(rootView, id);
      if (ivAirlineBadge == null) {
        break missingId;
      }

      id = ResourceIds.endIcon;
      ImageView endIcon = ViewBindings.findChildViewById(rootView, id);
      if (endIcon == null) {
        break missingId;
      }

      id = ResourceIds.leftContainer;
      LinearLayout leftContainer = ViewBindings.findChildViewById(rootView, id);
      if (leftContainer == null) {
        break missingId;
      }

      id = ResourceIds.centerContainer;
      LinearLayout centerContainer = ViewBindings.findChildViewById(rootView, id);
      if (centerContainer == null) {
        break missingId;
      }

      id = ResourceIds.rightContainer;
      LinearLayout rightContainer = ViewBindings.findChildViewById(rootView, id);
      if (rightContainer == null) {
        break missingId;
      }

      id = ResourceIds.flightTitleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ResourceIds.flightSubtitleText;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = ResourceIds.departureText;
      TextView tvCabinSummary = ViewBindings.findChildViewById(rootView, id);
      if (tvCabinSummary == null) {
        break missingId;
      }

      id = ResourceIds.arrivalText;
      TextView arrivalText = ViewBindings.findChildViewById(rootView, id);
      if (arrivalText == null) {
        break missingId;
      }

      id = ResourceIds.statusText;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = ResourceIds.flightTimeText;
      TextView timeText = ViewBindings.findChildViewById(rootView, id);
      if (timeText == null) {
        break missingId;
      }

      id = ResourceIds.durationText;
      TextView durationText = ViewBindings.findChildViewById(rootView, id);
      if (durationText == null) {
        break missingId;
      }

      id = ResourceIds.dividerTop;
      View dividerTop = ViewBindings.findChildViewById(rootView, id);
      if (dividerTop == null) {
        break missingId;
      }

      id = ResourceIds.dividerMiddle;
      View dividerMiddle = ViewBindings.findChildViewById(rootView, id);
      if (dividerMiddle == null) {
        break missingId;
      }

      id = ResourceIds.dividerBottom;
      View dividerBottom = ViewBindings.findChildViewById(rootView, id);
      if (dividerBottom == null) {
        break missingId;
      }

      // Reached only after all fifteen lookups returned views. The cast requires the layout root
      // to be a ConstraintLayout, or a ClassCastException is thrown.
      return new ItemLifeFlightBinding((ConstraintLayout) rootView, ivAirlineBadge, endIcon,
          leftContainer, centerContainer, rightContainer, titleText, subtitleText, tvCabinSummary,
          arrivalText, statusText, timeText, durationText, dividerTop, dividerMiddle,
          dividerBottom);
    }
    // Example: if every lookup through ResourceIds.dividerMiddle succeeds but
    // ResourceIds.dividerBottom is missing, fourteen lookups have run and id is dividerBottom.
    // getResourceName then yields its full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
