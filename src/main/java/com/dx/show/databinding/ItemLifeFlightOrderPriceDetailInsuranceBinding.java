/*
 * Binds one insurance line of the order price detail, with product name, price per passenger and
 * passenger count under a LinearLayout root. Both inflate overloads delegate to bind, which checks
 * all three children before building the immutable holder.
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
 * Typed references to the views of item_life_flight_order_price_detail_insurance: one insurance row of the price detail.
 */
public final class ItemLifeFlightOrderPriceDetailInsuranceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvProductName;

  @NonNull
  public final TextView tvPricePerPassenger;

  /**
   * Only the three views are held; nothing here combines price and count into a total.
   */
  @NonNull
  public final TextView tvPassengerCount;

  private ItemLifeFlightOrderPriceDetailInsuranceBinding(@NonNull LinearLayout rootView, @NonNull TextView tvProductName, @NonNull TextView tvPricePerPassenger, @NonNull TextView tvPassengerCount) {
    this.rootView = rootView;
    this.tvProductName = tvProductName;
    this.tvPricePerPassenger = tvPricePerPassenger;
    this.tvPassengerCount = tvPassengerCount;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLifeFlightOrderPriceDetailInsuranceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLifeFlightOrderPriceDetailInsuranceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attachToRoot false yields a root with the parent's layout params but
    // no parent. attachToParent then decides the addView, which needs the parent to be non-null.
    View root = inflater.inflate(R.layout.item_life_flight_order_price_detail_insurance, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLifeFlightOrderPriceDetailInsuranceBinding bind(@NonNull View rootView) {
    // Lookups run in argument order, so a layout missing both tv_price_per_passenger and
    // tv_passenger_count reports tv_price_per_passenger.
    return new ItemLifeFlightOrderPriceDetailInsuranceBinding((LinearLayout) rootView, find(rootView, R.id.tv_product_name), find(rootView, R.id.tv_price_per_passenger), find(rootView, R.id.tv_passenger_count));
  }

  private static <T extends View> T find(View rootView, int id) {
    T view = ViewBindings.findChildViewById(rootView, id);
    if (view == null) {
      // getResourceName turns the int id into its package:type/name form for the message.
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
    return view;
  }
}
