/*
 * Binds the flight order price detail panel: a close TextView, four price and count pairs for
 * flight, ticket, airport fee and oil fee, an insurance title, and a LinearLayout for insurance
 * products. bind resolves all eleven children and fails on the first missing one. Both inflate
 * overloads end there, so an instance always holds every view.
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
 * Typed references to the views of layout_life_flight_order_price_detail: the order price detail panel, one row a price part.
 */
public final class LayoutLifeFlightOrderPriceDetailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * This is a TextView despite the layout prefix; the cast happens where bind passes it to the
   * constructor.
   */
  @NonNull
  public final TextView layoutDetailClose;

  /**
   * Each fee has a paired count field (tvFlightCount, tvTicketCount, tvAirportCount, tvOilCount).
   * This class fills none of them; it only exposes them.
   */
  @NonNull
  public final TextView tvFlightPrice;

  @NonNull
  public final TextView tvFlightCount;

  @NonNull
  public final TextView tvTicketPrice;

  @NonNull
  public final TextView tvTicketCount;

  @NonNull
  public final TextView tvAirportFee;

  @NonNull
  public final TextView tvAirportCount;

  @NonNull
  public final TextView tvOilFee;

  @NonNull
  public final TextView tvOilCount;

  @NonNull
  public final TextView tvDetailInsuranceTitle;

  /**
   * This is the only LinearLayout among the bound children; the other ten are TextViews.
   */
  @NonNull
  public final LinearLayout layoutDetailInsuranceProducts;

  private LayoutLifeFlightOrderPriceDetailBinding(@NonNull LinearLayout rootView, @NonNull TextView layoutDetailClose, @NonNull TextView tvFlightPrice, @NonNull TextView tvFlightCount, @NonNull TextView tvTicketPrice, @NonNull TextView tvTicketCount, @NonNull TextView tvAirportFee, @NonNull TextView tvAirportCount, @NonNull TextView tvOilFee, @NonNull TextView tvOilCount, @NonNull TextView tvDetailInsuranceTitle, @NonNull LinearLayout layoutDetailInsuranceProducts) {
    this.rootView = rootView;
    this.layoutDetailClose = layoutDetailClose;
    this.tvFlightPrice = tvFlightPrice;
    this.tvFlightCount = tvFlightCount;
    this.tvTicketPrice = tvTicketPrice;
    this.tvTicketCount = tvTicketCount;
    this.tvAirportFee = tvAirportFee;
    this.tvAirportCount = tvAirportCount;
    this.tvOilFee = tvOilFee;
    this.tvOilCount = tvOilCount;
    this.tvDetailInsuranceTitle = tvDetailInsuranceTitle;
    this.layoutDetailInsuranceProducts = layoutDetailInsuranceProducts;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutLifeFlightOrderPriceDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutLifeFlightOrderPriceDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent provides layout params only. The root is attached by the addView below when
    // requested, and a null parent with attachToParent true throws there.
    View root = inflater.inflate(R.layout.layout_life_flight_order_price_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutLifeFlightOrderPriceDetailBinding bind(@NonNull View rootView) {
    // There are eleven lookups, left to right. The root cast is the first argument, so it throws
    // ClassCastException before any lookup if the layout's root isn't a LinearLayout.
    return new LayoutLifeFlightOrderPriceDetailBinding((LinearLayout) rootView, find(rootView, R.id.layout_detail_close), find(rootView, R.id.tv_flight_price), find(rootView, R.id.tv_flight_count), find(rootView, R.id.tv_ticket_price), find(rootView, R.id.tv_ticket_count), find(rootView, R.id.tv_airport_fee), find(rootView, R.id.tv_airport_count), find(rootView, R.id.tv_oil_fee), find(rootView, R.id.tv_oil_count), find(rootView, R.id.tv_detail_insurance_title), find(rootView, R.id.layout_detail_insurance_products));
  }

  private static <T extends View> T find(View rootView, int id) {
    // Only descendants of rootView are searched, so null here means the layout lacks the id.
    T view = ViewBindings.findChildViewById(rootView, id);
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
    return view;
  }
}
