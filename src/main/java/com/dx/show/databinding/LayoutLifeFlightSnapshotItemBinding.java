/*
 * Binds one inflated flight snapshot item so callers reach its fourteen child views through typed
 * final fields instead of their own id lookups. Either inflate overload inflates the layout
 * resource and hands the root to bind. bind looks up every child by id in a fixed order and calls
 * the constructor only when all of them are found. The first child that is not found stops the
 * lookups and surfaces as a NullPointerException naming that id.
 */
package com.dx.show.databinding;

import app.resources.ResourceIds;
import app.resources.LayoutIds2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class LayoutLifeFlightSnapshotItemBinding implements ViewBinding {
  /**
   * Root of the inflated tree. getRoot returns it typed as ConstraintLayout, and bind casts the
   * given view to this type.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout bodyLayout;

  @NonNull
  public final View dividerBottom;

  @NonNull
  public final View dividerTop;

  @NonNull
  public final LinearLayout footerLayout;

  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final View routeLine;

  @NonNull
  public final View speedBar;

  @NonNull
  public final View spacerView;

  @NonNull
  public final View statusDot;

  @NonNull
  public final View statusIndicator;

  /**
   * bind looks this field up under ResourceIds.placeholder_bar, so removing or renaming that id in
   * the layout breaks warningBadge.
   */
  @NonNull
  public final View warningBadge;

  @NonNull
  public final View altitudeBar;

  @NonNull
  public final View fuelGauge;

  @NonNull
  public final View progressBar;

  /**
   * Parameters come in the order bind passes them, which is not the field declaration order. Most
   * of them are typed View, so swapping two arguments still compiles and binds the wrong widgets.
   */
  public LayoutLifeFlightSnapshotItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout headerLayout, @NonNull LinearLayout bodyLayout,
      @NonNull LinearLayout footerLayout, @NonNull View dividerTop,
      @NonNull View statusIndicator, @NonNull View dividerBottom, @NonNull View fuelGauge,
      @NonNull View altitudeBar, @NonNull View speedBar, @NonNull View statusDot,
      @NonNull View routeLine, @NonNull View progressBar, @NonNull View warningBadge,
      @NonNull View spacerView) {
    this.rootView = rootView;
    this.bodyLayout = bodyLayout;
    this.dividerBottom = dividerBottom;
    this.dividerTop = dividerTop;
    this.footerLayout = footerLayout;
    this.headerLayout = headerLayout;
    this.routeLine = routeLine;
    this.speedBar = speedBar;
    this.spacerView = spacerView;
    this.statusDot = statusDot;
    this.statusIndicator = statusIndicator;
    this.warningBadge = warningBadge;
    this.altitudeBar = altitudeBar;
    this.fuelGauge = fuelGauge;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutLifeFlightSnapshotItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutLifeFlightSnapshotItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed to the inflater only so that the root's layout params are built for
    // that container. Attaching happens separately below, so attachToParent true needs a non-null
    // parent, or addView throws a NullPointerException.
    View root = inflater.inflate(LayoutIds2.layout_life_flight_snapshot_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutLifeFlightSnapshotItemBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so after a break it names the first child that was
    // not found. For example, if header_layout and body_layout resolve but footer_layout does not,
    // the message names footer_layout.
    int id;
    missingId: {
      id = ResourceIds.header_layout;
      // findChildViewById searches the children of rootView and returns null when the id is
      // absent. Each null exits the labeled block and skips every remaining lookup.
      LinearLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = ResourceIds.body_layout;
      LinearLayout bodyLayout = ViewBindings.findChildViewById(rootView, id);
      if (bodyLayout == null) {
        break missingId;
      }

      id = ResourceIds.footer_layout;
      LinearLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }

      id = ResourceIds.divider_top;
      View dividerTop = ViewBindings.findChildViewById(rootView, id);
      if (dividerTop == null) {
        break missingId;
      }

      id = ResourceIds.status_indicator;
      View statusIndicator = ViewBindings.findChildViewById(rootView, id);
      if (statusIndicator == null) {
        break missingId;
      }

      id = ResourceIds.divider_bottom;
      View dividerBottom = ViewBindings.findChildViewById(rootView, id);
      if (dividerBottom == null) {
        break missingId;
      }

      id = ResourceIds.fuel_gauge;
      View fuelGauge = ViewBindings.findChildViewById(rootView, id);
      if (fuelGauge == null) {
        break missingId;
      }

      id = ResourceIds.altitude_bar;
      View altitudeBar = ViewBindings.findChildViewById(rootView, id);
      if (altitudeBar == null) {
        break missingId;
      }

      id = ResourceIds.speed_bar;
      View speedBar = ViewBindings.findChildViewById(rootView, id);
      if (speedBar == null) {
        break missingId;
      }

      id = ResourceIds.status_dot;
      View statusDot = ViewBindings.findChildViewById(rootView, id);
      if (statusDot == null) {
        break missingId;
      }

      id = ResourceIds.route_line;
      View routeLine = ViewBindings.findChildViewById(rootView, id);
      if (routeLine == null) {
        break missingId;
      }

      id = ResourceIds.progress_bar;
      View progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = ResourceIds.placeholder_bar;
      View warningBadge = ViewBindings.findChildViewById(rootView, id);
      if (warningBadge == null) {
        break missingId;
      }

      id = ResourceIds.spacer_view;
      View spacerView = ViewBindings.findChildViewById(rootView, id);
      if (spacerView == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups succeed. The cast throws ClassCastException if the
      // root is not a ConstraintLayout, after the lookups have already run.
      return new LayoutLifeFlightSnapshotItemBinding((ConstraintLayout) rootView, headerLayout,
          bodyLayout, footerLayout, dividerTop, statusIndicator, dividerBottom, fuelGauge,
          altitudeBar, speedBar, statusDot, routeLine, progressBar, warningBadge, spacerView);
    }
    // getResourceName turns the numeric id into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
