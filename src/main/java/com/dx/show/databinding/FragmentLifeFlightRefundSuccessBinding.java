/*
 * Builds typed references for the refund success screen's tree. inflate produces it and passes the
 * root to bind, which checks eight IDs and passes the views to the private constructor. All fields
 * are final, so the binding keeps pointing at the one tree it was built from.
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
 * Typed references to the views of fragment_life_flight_refund_success: the refund request sent: the flight, the passengers, the reason and the estimated refund; the way to its progress.
 */
public final class FragmentLifeFlightRefundSuccessBinding implements ViewBinding {
  /**
   * Private; only getRoot exposes it.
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
  public final TextView tvServiceText;

  @NonNull
  public final TextView tvEstimatedRefund;

  @NonNull
  public final LinearLayout layoutBottomBar;

  @NonNull
  public final TextView tvViewRefundProgress;

  private FragmentLifeFlightRefundSuccessBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout layoutHeader, @NonNull TextView layoutBack, @NonNull TextView tvFlightText, @NonNull TextView tvPassengerName, @NonNull TextView tvServiceText, @NonNull TextView tvEstimatedRefund, @NonNull LinearLayout layoutBottomBar, @NonNull TextView tvViewRefundProgress) {
    this.rootView = rootView;
    this.layoutHeader = layoutHeader;
    this.layoutBack = layoutBack;
    this.tvFlightText = tvFlightText;
    this.tvPassengerName = tvPassengerName;
    this.tvServiceText = tvServiceText;
    this.tvEstimatedRefund = tvEstimatedRefund;
    this.layoutBottomBar = layoutBottomBar;
    this.tvViewRefundProgress = tvViewRefundProgress;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLifeFlightRefundSuccessBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root has no container layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLifeFlightRefundSuccessBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; addView does it afterwards, and a true attachToParent with a
    // null parent throws NullPointerException there.
    View root = inflater.inflate(R.layout.fragment_life_flight_refund_success, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLifeFlightRefundSuccessBinding bind(@NonNull View rootView) {
    // Casting the root to LinearLayout happens before any lookup; then IDs are checked in listed
    // order.
    return new FragmentLifeFlightRefundSuccessBinding((LinearLayout) rootView, find(rootView, R.id.layout_header), find(rootView, R.id.layout_back), find(rootView, R.id.tv_flight_text), find(rootView, R.id.tv_passenger_name), find(rootView, R.id.tv_service_text), find(rootView, R.id.tv_estimated_refund), find(rootView, R.id.layout_bottom_bar), find(rootView, R.id.tv_view_refund_progress));
  }

  private static <T extends View> T find(View rootView, int id) {
    // T is inferred from the constructor parameter, so the class check happens at that call in
    // bind.
    T view = ViewBindings.findChildViewById(rootView, id);
    if (view == null) {
      // An absent view stops binding with the ID's full resource name.
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
    return view;
  }
}
