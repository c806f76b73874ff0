/*
 * Builds typed references for the flight order form's tree, whose root is a FrameLayout rather
 * than a LinearLayout. inflate produces the tree and passes its root to bind. bind checks each ID
 * in turn, wraps the included price detail panel in its own nested binding, and hands all of it to
 * the private constructor. Every field is final and non-null, so a binding stays tied to the
 * single tree it was built from.
 */
package com.dx.show.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.dx.show.R;

/**
 * Typed references to the views of fragment_life_flight_order: the flight order form: route, passengers, insurance, price bar and price detail panel.
 */
public final class FragmentLifeFlightOrderBinding implements ViewBinding {
  /**
   * Held privately and returned by getRoot; typed as a FrameLayout, so bind's cast requires the
   * layout's outer element to be one.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout layoutHeader;

  /**
   * A TextView despite its layout prefix, like layoutRefundRuleSummary.
   */
  @NonNull
  public final TextView layoutBack;

  @NonNull
  public final TextView tvDepartureCity;

  @NonNull
  public final TextView tvArrivalCity;

  @NonNull
  public final TextView tvTripType;

  @NonNull
  public final NestedScrollView scrollContent;

  @NonNull
  public final TextView tvFlightInfo;

  @NonNull
  public final TextView tvPriceSummary;

  @NonNull
  public final TextView layoutRefundRuleSummary;

  @NonNull
  public final LinearLayout layoutBaggageSummary;

  @NonNull
  public final TextView tvBaggageNote;

  @NonNull
  public final TextView tvBaggageRule;

  @NonNull
  public final TextView tvAddPassenger;

  @NonNull
  public final TextView tvPassengerEmpty;

  @NonNull
  public final RecyclerView rvPassengers;

  @NonNull
  public final LinearLayout cardInsurance;

  @NonNull
  public final LinearLayout layoutInsurance;

  @NonNull
  public final LinearLayout layoutBottomBar;

  /**
   * This and layoutPriceDetailMotion are both MotionLayouts but are bound from different IDs, so
   * they are two distinct views.
   */
  @NonNull
  public final MotionLayout layoutPriceDetailToggle;

  @NonNull
  public final TextView tvPriceAmount;

  @NonNull
  public final TextView tvPassengerCount;

  @NonNull
  public final ProgressBar progressSubmitting;

  @NonNull
  public final TextView tvSubmitOrder;

  @NonNull
  public final MotionLayout layoutPriceDetailMotion;

  @NonNull
  public final View viewPriceDetailScrim;

  /**
   * Not a View but a nested binding; the panel's own views are reached through it, not through
   * fields of this class.
   */
  @NonNull
  public final LayoutLifeFlightOrderPriceDetailBinding includePriceDetailPanel;

  private FragmentLifeFlightOrderBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout layoutHeader, @NonNull TextView layoutBack, @NonNull TextView tvDepartureCity, @NonNull TextView tvArrivalCity, @NonNull TextView tvTripType, @NonNull NestedScrollView scrollContent, @NonNull TextView tvFlightInfo, @NonNull TextView tvPriceSummary, @NonNull TextView layoutRefundRuleSummary, @NonNull LinearLayout layoutBaggageSummary, @NonNull TextView tvBaggageNote, @NonNull TextView tvBaggageRule, @NonNull TextView tvAddPassenger, @NonNull TextView tvPassengerEmpty, @NonNull RecyclerView rvPassengers, @NonNull LinearLayout cardInsurance, @NonNull LinearLayout layoutInsurance, @NonNull LinearLayout layoutBottomBar, @NonNull MotionLayout layoutPriceDetailToggle, @NonNull TextView tvPriceAmount, @NonNull TextView tvPassengerCount, @NonNull ProgressBar progressSubmitting, @NonNull TextView tvSubmitOrder, @NonNull MotionLayout layoutPriceDetailMotion, @NonNull View viewPriceDetailScrim, @NonNull LayoutLifeFlightOrderPriceDetailBinding includePriceDetailPanel) {
    this.rootView = rootView;
    this.layoutHeader = layoutHeader;
    this.layoutBack = layoutBack;
    this.tvDepartureCity = tvDepartureCity;
    this.tvArrivalCity = tvArrivalCity;
    this.tvTripType = tvTripType;
    this.scrollContent = scrollContent;
    this.tvFlightInfo = tvFlightInfo;
    this.tvPriceSummary = tvPriceSummary;
    this.layoutRefundRuleSummary = layoutRefundRuleSummary;
    this.layoutBaggageSummary = layoutBaggageSummary;
    this.tvBaggageNote = tvBaggageNote;
    this.tvBaggageRule = tvBaggageRule;
    this.tvAddPassenger = tvAddPassenger;
    this.tvPassengerEmpty = tvPassengerEmpty;
    this.rvPassengers = rvPassengers;
    this.cardInsurance = cardInsurance;
    this.layoutInsurance = layoutInsurance;
    this.layoutBottomBar = layoutBottomBar;
    this.layoutPriceDetailToggle = layoutPriceDetailToggle;
    this.tvPriceAmount = tvPriceAmount;
    this.tvPassengerCount = tvPassengerCount;
    this.progressSubmitting = progressSubmitting;
    this.tvSubmitOrder = tvSubmitOrder;
    this.layoutPriceDetailMotion = layoutPriceDetailMotion;
    this.viewPriceDetailScrim = viewPriceDetailScrim;
    this.includePriceDetailPanel = includePriceDetailPanel;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLifeFlightOrderBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing null as parent leaves the root unattached and without layout params taken from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLifeFlightOrderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here, and parent only provides layout params. The addView below
    // attaches when asked and needs a non-null parent, or it throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_life_flight_order, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLifeFlightOrderBinding bind(@NonNull View rootView) {
    // Arguments run left to right: the FrameLayout cast first, then each ID in listed order,
    // ending with the include, whose found view is passed to
    // LayoutLifeFlightOrderPriceDetailBinding.bind; the first missing ID is the one reported.
    return new FragmentLifeFlightOrderBinding((FrameLayout) rootView, find(rootView, R.id.layout_header), find(rootView, R.id.layout_back), find(rootView, R.id.tv_departure_city), find(rootView, R.id.tv_arrival_city), find(rootView, R.id.tv_trip_type), find(rootView, R.id.scroll_content), find(rootView, R.id.tv_flight_info), find(rootView, R.id.tv_price_summary), find(rootView, R.id.layout_refund_rule_summary), find(rootView, R.id.layout_baggage_summary), find(rootView, R.id.tv_baggage_note), find(rootView, R.id.tv_baggage_rule), find(rootView, R.id.tv_add_passenger), find(rootView, R.id.tv_passenger_empty), find(rootView, R.id.rv_passengers), find(rootView, R.id.card_insurance), find(rootView, R.id.layout_insurance), find(rootView, R.id.layout_bottom_bar), find(rootView, R.id.layout_price_detail_toggle), find(rootView, R.id.tv_price_amount), find(rootView, R.id.tv_passenger_count), find(rootView, R.id.progress_submitting), find(rootView, R.id.tv_submit_order), find(rootView, R.id.layout_price_detail_motion), find(rootView, R.id.view_price_detail_scrim), LayoutLifeFlightOrderPriceDetailBinding.bind(find(rootView, R.id.include_price_detail_panel)));
  }

  private static <T extends View> T find(View rootView, int id) {
    // T is fixed by the constructor parameter the result feeds, so a wrong view class only fails
    // with ClassCastException at that call in bind.
    T view = ViewBindings.findChildViewById(rootView, id);
    if (view == null) {
      // Missing views are fatal: the message carries the full resource name of the ID so the
      // absent element can be found in the layout.
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
    return view;
  }
}
