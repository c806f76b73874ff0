/*
 * Binds one order card of the flight order list. The FrameLayout root wraps layoutCard, and bind
 * resolves eleven required descendants, including the layoutActions row and the two action
 * TextViews. Inflate always goes through bind, so a layout missing any of them fails when the item
 * is created rather than when it is drawn.
 */
package com.dx.show.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.dx.show.R;

/**
 * Typed references to the views of item_life_flight_order_list: one flight order of the order list: status, route, times, flight, price and up to two actions.
 */
public final class ItemLifeFlightOrderListBinding implements ViewBinding {
  /**
   * The root is typed FrameLayout, so bind casts to it and getRoot returns it without a further
   * cast.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout layoutCard;

  @NonNull
  public final TextView tvStatus;

  @NonNull
  public final TextView tvDepartureCity;

  @NonNull
  public final TextView tvArrivalCity;

  @NonNull
  public final TextView tvDepartureDateTime;

  @NonNull
  public final TextView tvArrivalTime;

  @NonNull
  public final TextView tvFlightInfo;

  @NonNull
  public final TextView tvPrice;

  /**
   * This is bound alongside tvSecondaryAction and tvAction, and all three are required, so a
   * layout variant that drops an action view makes bind throw.
   */
  @NonNull
  public final LinearLayout layoutActions;

  @NonNull
  public final TextView tvSecondaryAction;

  @NonNull
  public final TextView tvAction;

  private ItemLifeFlightOrderListBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout layoutCard, @NonNull TextView tvStatus, @NonNull TextView tvDepartureCity, @NonNull TextView tvArrivalCity, @NonNull TextView tvDepartureDateTime, @NonNull TextView tvArrivalTime, @NonNull TextView tvFlightInfo, @NonNull TextView tvPrice, @NonNull LinearLayout layoutActions, @NonNull TextView tvSecondaryAction, @NonNull TextView tvAction) {
    this.rootView = rootView;
    this.layoutCard = layoutCard;
    this.tvStatus = tvStatus;
    this.tvDepartureCity = tvDepartureCity;
    this.tvArrivalCity = tvArrivalCity;
    this.tvDepartureDateTime = tvDepartureDateTime;
    this.tvArrivalTime = tvArrivalTime;
    this.tvFlightInfo = tvFlightInfo;
    this.tvPrice = tvPrice;
    this.layoutActions = layoutActions;
    this.tvSecondaryAction = tvSecondaryAction;
    this.tvAction = tvAction;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLifeFlightOrderListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLifeFlightOrderListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even with a parent, so the root receives the parent's layout params
    // without being added. The explicit addView then attaches it, and passing true with a null
    // parent throws there.
    View root = inflater.inflate(R.layout.item_life_flight_order_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLifeFlightOrderListBinding bind(@NonNull View rootView) {
    // There are eleven lookups in argument order. On a layout that lacks both tv_status and
    // tv_action, the exception names tv_status because it is evaluated first.
    return new ItemLifeFlightOrderListBinding((FrameLayout) rootView, find(rootView, R.id.layout_card), find(rootView, R.id.tv_status), find(rootView, R.id.tv_departure_city), find(rootView, R.id.tv_arrival_city), find(rootView, R.id.tv_departure_date_time), find(rootView, R.id.tv_arrival_time), find(rootView, R.id.tv_flight_info), find(rootView, R.id.tv_price), find(rootView, R.id.layout_actions), find(rootView, R.id.tv_secondary_action), find(rootView, R.id.tv_action));
  }

  private static <T extends View> T find(View rootView, int id) {
    // findChildViewById searches below the root, so the root's own id is never matched here.
    T view = ViewBindings.findChildViewById(rootView, id);
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
    return view;
  }
}
