/*
 * Inflates or wraps item_life_flight_date_tab and keeps its FrameLayout root plus four children, a
 * background View and three TextViews, in final fields. bind fetches them through find in argument
 * order, so the first id missing from the layout is the one the thrown NullPointerException names.
 */
package com.dx.show.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.dx.show.R;

/**
 * Typed references to the views of item_life_flight_date_tab: one day of the flight list's date strip.
 */
public final class ItemLifeFlightDateTabBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Any view class fits here, since the field is typed View.
   */
  @NonNull
  public final View viewBackground;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvHint;

  @NonNull
  public final TextView tvPrice;

  private ItemLifeFlightDateTabBinding(@NonNull FrameLayout rootView, @NonNull View viewBackground, @NonNull TextView tvDate, @NonNull TextView tvHint, @NonNull TextView tvPrice) {
    this.rootView = rootView;
    this.viewBackground = viewBackground;
    this.tvDate = tvDate;
    this.tvHint = tvHint;
    this.tvPrice = tvPrice;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLifeFlightDateTabBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLifeFlightDateTabBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_life_flight_date_tab, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLifeFlightDateTabBinding bind(@NonNull View rootView) {
    // The id tv_date is also used by fragment_life_plane. findChildViewById searches only this
    // root's subtree, so each binding gets the view from its own inflated tree.
    return new ItemLifeFlightDateTabBinding((FrameLayout) rootView, find(rootView, R.id.view_background), find(rootView, R.id.tv_date), find(rootView, R.id.tv_hint), find(rootView, R.id.tv_price));
  }

  private static <T extends View> T find(View rootView, int id) {
    T view = ViewBindings.findChildViewById(rootView, id);
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
    return view;
  }
}
