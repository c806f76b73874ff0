/*
 * Binds a card-shaped travel snapshot item that holds four child views under a CardView root.
 * inflate creates the layout and hands its root to bind. bind resolves the children by id in a
 * fixed order and constructs the binding only if all four are present. Otherwise it throws a
 * NullPointerException naming the first missing id.
 */
package com.dx.show.databinding;

import app.resources.ResourceIds;
import app.resources.LayoutIds2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class LayoutLifeServiceTravelSnapshotItemBinding implements ViewBinding {
  @NonNull
  public final CardView rootView;

  @NonNull
  public final View accentBar;

  @NonNull
  public final View bodyBar;

  @NonNull
  public final View footerBar;

  @NonNull
  public final View headerBar;

  /**
   * The argument order here (header, body, footer, accent) must match the call in bind. All four
   * are plain View, so a swap would still compile.
   */
  public LayoutLifeServiceTravelSnapshotItemBinding(@NonNull CardView rootView,
      @NonNull View headerBar, @NonNull View bodyBar, @NonNull View footerBar,
      @NonNull View accentBar) {
    this.rootView = rootView;
    this.accentBar = accentBar;
    this.bodyBar = bodyBar;
    this.footerBar = footerBar;
    this.headerBar = headerBar;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutLifeServiceTravelSnapshotItemBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutLifeServiceTravelSnapshotItemBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutIds2.layout_life_service_travel_snapshot_item, parent,
        false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutLifeServiceTravelSnapshotItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = ResourceIds.header_bar;
      View headerBar = ViewBindings.findChildViewById(rootView, id);
      if (headerBar == null) {
        break missingId;
      }

      // bodyBar is found under placeholder_bar, the same id the flight snapshot item uses for its
      // warningBadge. Each bind searches only below the root it is given, so the two lookups do
      // not interfere.
      id = ResourceIds.placeholder_bar;
      View bodyBar = ViewBindings.findChildViewById(rootView, id);
      if (bodyBar == null) {
        break missingId;
      }

      id = ResourceIds.footer_bar;
      View footerBar = ViewBindings.findChildViewById(rootView, id);
      if (footerBar == null) {
        break missingId;
      }

      id = ResourceIds.accent_bar;
      View accentBar = ViewBindings.findChildViewById(rootView, id);
      if (accentBar == null) {
        break missingId;
      }

      return new LayoutLifeServiceTravelSnapshotItemBinding((CardView) rootView, headerBar,
          bodyBar, footerBar, accentBar);
    }
    // id still holds the id of the failed lookup. For example, it is footer_bar when header_bar
    // and placeholder_bar resolved but footer_bar did not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
