/*
 * Builds typed references for the refund progress screen's tree. inflate produces the tree, bind
 * checks each of its nine IDs under the root, and the private constructor keeps the views in final
 * fields tied to that one tree.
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
 * Typed references to the views of fragment_life_flight_refund_progress: a refund's progress: the flight, the passengers, the estimated refund and when it was asked; the order detail and rebooking.
 */
public final class FragmentLifeFlightRefundProgressBinding implements ViewBinding {
  /**
   * Private; handed out through getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout layoutHeader;

  /**
   * A TextView despite its layout prefix.
   */
  @NonNull
  public final TextView layoutBack;

  @NonNull
  public final TextView tvFlightText;

  @NonNull
  public final TextView tvPassengerName;

  @NonNull
  public final TextView tvEstimatedRefund;

  @NonNull
  public final TextView tvApplyTime;

  @NonNull
  public final LinearLayout layoutBottomBar;

  @NonNull
  public final TextView tvOrderDetail;

  @NonNull
  public final TextView tvRebook;

  private FragmentLifeFlightRefundProgressBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout layoutHeader, @NonNull TextView layoutBack, @NonNull TextView tvFlightText, @NonNull TextView tvPassengerName, @NonNull TextView tvEstimatedRefund, @NonNull TextView tvApplyTime, @NonNull LinearLayout layoutBottomBar, @NonNull TextView tvOrderDetail, @NonNull TextView tvRebook) {
    this.rootView = rootView;
    this.layoutHeader = layoutHeader;
    this.layoutBack = layoutBack;
    this.tvFlightText = tvFlightText;
    this.tvPassengerName = tvPassengerName;
    this.tvEstimatedRefund = tvEstimatedRefund;
    this.tvApplyTime = tvApplyTime;
    this.layoutBottomBar = layoutBottomBar;
    this.tvOrderDetail = tvOrderDetail;
    this.tvRebook = tvRebook;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLifeFlightRefundProgressBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent: no layout params from a container and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLifeFlightRefundProgressBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false, so the parent only supplies layout params. addView attaches afterwards
    // and throws NullPointerException if attachToParent is true with a null parent.
    View root = inflater.inflate(R.layout.fragment_life_flight_refund_progress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLifeFlightRefundProgressBinding bind(@NonNull View rootView) {
    // The LinearLayout cast is evaluated before any lookup, so a root of another type throws
    // ClassCastException before IDs are checked.
    return new FragmentLifeFlightRefundProgressBinding((LinearLayout) rootView, find(rootView, R.id.layout_header), find(rootView, R.id.layout_back), find(rootView, R.id.tv_flight_text), find(rootView, R.id.tv_passenger_name), find(rootView, R.id.tv_estimated_refund), find(rootView, R.id.tv_apply_time), find(rootView, R.id.layout_bottom_bar), find(rootView, R.id.tv_order_detail), find(rootView, R.id.tv_rebook));
  }

  private static <T extends View> T find(View rootView, int id) {
    // T follows the constructor parameter, so a wrong view class fails back in bind, not here.
    T view = ViewBindings.findChildViewById(rootView, id);
    if (view == null) {
      // Reports the full resource name of the first missing ID and stops.
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
    return view;
  }
}
