/*
 * Binds one cabin row of a flight detail by inflating item_life_flight_detail_cabin or taking an
 * existing root, then looking up its notes, price and order TextViews and keeping them as final
 * fields. Both inflate paths end in bind, which needs every child to be present.
 */
package com.dx.show.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.dx.show.R;

/**
 * Typed references to the views of item_life_flight_detail_cabin: one cabin's notes, price and book button.
 */
public final class ItemLifeFlightDetailCabinBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvNotes;

  @NonNull
  public final TextView tvPrice;

  @NonNull
  public final TextView tvOrder;

  private ItemLifeFlightDetailCabinBinding(@NonNull LinearLayout rootView, @NonNull TextView tvNotes, @NonNull TextView tvPrice, @NonNull TextView tvOrder) {
    this.rootView = rootView;
    this.tvNotes = tvNotes;
    this.tvPrice = tvPrice;
    this.tvOrder = tvOrder;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLifeFlightDetailCabinBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLifeFlightDetailCabinBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attachToRoot false, so the inflater builds the root's layout
    // params from the parent without adding it. Attaching is done by hand next, and a true flag
    // with a null parent fails at addView.
    View root = inflater.inflate(R.layout.item_life_flight_detail_cabin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLifeFlightDetailCabinBinding bind(@NonNull View rootView) {
    // This throws ClassCastException if the root isn't a LinearLayout. The lookups run left to
    // right, so the first missing id is the one reported.
    return new ItemLifeFlightDetailCabinBinding((LinearLayout) rootView, find(rootView, R.id.tv_notes), find(rootView, R.id.tv_price), find(rootView, R.id.tv_order));
  }

  private static <T extends View> T find(View rootView, int id) {
    T view = ViewBindings.findChildViewById(rootView, id);
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
    return view;
  }
}
