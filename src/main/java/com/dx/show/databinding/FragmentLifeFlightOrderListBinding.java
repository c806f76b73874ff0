/*
 * Builds typed references for the flight order list's tree, which holds four tab groups, each made
 * of a container, a label and an indicator view. inflate creates the tree and gives its root to
 * bind, which checks every ID and hands the views to the private constructor. refreshLayout is
 * typed as EmbeddedRefreshLoadLayout, so bind fails if the layout uses an unrelated class under
 * that ID.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.dx.show.R;
import com.dx.show.ui.widgets.EmbeddedRefreshLoadLayout;

/**
 * Typed references to the views of fragment_life_flight_order_list: the flight order list: header with back and region tabs, status tabs, the refreshable list, its skeleton and its state text.
 */
public final class FragmentLifeFlightOrderListBinding implements ViewBinding {
  /**
   * Private; reached only through getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout layoutHeaderContent;

  @NonNull
  public final TextView layoutBack;

  @NonNull
  public final LinearLayout layoutRegionTabs;

  /**
   * Each tab is bound as three separate fields (container, label and indicator), and the same
   * pattern repeats for the other three tabs.
   */
  @NonNull
  public final LinearLayout layoutTabAll;

  @NonNull
  public final TextView tvTabAll;

  @NonNull
  public final View viewTabAllIndicator;

  @NonNull
  public final LinearLayout layoutTabWaitPay;

  @NonNull
  public final TextView tvTabWaitPay;

  @NonNull
  public final View viewTabWaitPayIndicator;

  @NonNull
  public final LinearLayout layoutTabWaitTravel;

  @NonNull
  public final TextView tvTabWaitTravel;

  @NonNull
  public final View viewTabWaitTravelIndicator;

  @NonNull
  public final LinearLayout layoutTabCancelled;

  @NonNull
  public final TextView tvTabCancelled;

  @NonNull
  public final View viewTabCancelledIndicator;

  /**
   * The view found under refresh_layout must be an EmbeddedRefreshLoadLayout or a subclass, or
   * bind throws ClassCastException.
   */
  @NonNull
  public final EmbeddedRefreshLoadLayout refreshLayout;

  @NonNull
  public final RecyclerView rvOrders;

  @NonNull
  public final FrameLayout layoutOrderSkeleton;

  /**
   * A TextView despite its layout prefix, like layoutBack.
   */
  @NonNull
  public final TextView layoutState;

  private FragmentLifeFlightOrderListBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout layoutHeaderContent, @NonNull TextView layoutBack, @NonNull LinearLayout layoutRegionTabs, @NonNull LinearLayout layoutTabAll, @NonNull TextView tvTabAll, @NonNull View viewTabAllIndicator, @NonNull LinearLayout layoutTabWaitPay, @NonNull TextView tvTabWaitPay, @NonNull View viewTabWaitPayIndicator, @NonNull LinearLayout layoutTabWaitTravel, @NonNull TextView tvTabWaitTravel, @NonNull View viewTabWaitTravelIndicator, @NonNull LinearLayout layoutTabCancelled, @NonNull TextView tvTabCancelled, @NonNull View viewTabCancelledIndicator, @NonNull EmbeddedRefreshLoadLayout refreshLayout, @NonNull RecyclerView rvOrders, @NonNull FrameLayout layoutOrderSkeleton, @NonNull TextView layoutState) {
    this.rootView = rootView;
    this.layoutHeaderContent = layoutHeaderContent;
    this.layoutBack = layoutBack;
    this.layoutRegionTabs = layoutRegionTabs;
    this.layoutTabAll = layoutTabAll;
    this.tvTabAll = tvTabAll;
    this.viewTabAllIndicator = viewTabAllIndicator;
    this.layoutTabWaitPay = layoutTabWaitPay;
    this.tvTabWaitPay = tvTabWaitPay;
    this.viewTabWaitPayIndicator = viewTabWaitPayIndicator;
    this.layoutTabWaitTravel = layoutTabWaitTravel;
    this.tvTabWaitTravel = tvTabWaitTravel;
    this.viewTabWaitTravelIndicator = viewTabWaitTravelIndicator;
    this.layoutTabCancelled = layoutTabCancelled;
    this.tvTabCancelled = tvTabCancelled;
    this.viewTabCancelledIndicator = viewTabCancelledIndicator;
    this.refreshLayout = refreshLayout;
    this.rvOrders = rvOrders;
    this.layoutOrderSkeleton = layoutOrderSkeleton;
    this.layoutState = layoutState;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLifeFlightOrderListBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root is neither attached nor given layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLifeFlightOrderListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false here even when attachToParent is true, so the parent only sets layout
    // params. addView does the attaching and throws NullPointerException if parent is null.
    View root = inflater.inflate(R.layout.fragment_life_flight_order_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLifeFlightOrderListBinding bind(@NonNull View rootView) {
    // Left-to-right evaluation: the LinearLayout cast first, then nineteen lookups in listed
    // order, so a missing ID is reported only after every earlier one was found.
    return new FragmentLifeFlightOrderListBinding((LinearLayout) rootView, find(rootView, R.id.layout_header_content), find(rootView, R.id.layout_back), find(rootView, R.id.layout_region_tabs), find(rootView, R.id.layout_tab_all), find(rootView, R.id.tv_tab_all), find(rootView, R.id.view_tab_all_indicator), find(rootView, R.id.layout_tab_wait_pay), find(rootView, R.id.tv_tab_wait_pay), find(rootView, R.id.view_tab_wait_pay_indicator), find(rootView, R.id.layout_tab_wait_travel), find(rootView, R.id.tv_tab_wait_travel), find(rootView, R.id.view_tab_wait_travel_indicator), find(rootView, R.id.layout_tab_cancelled), find(rootView, R.id.tv_tab_cancelled), find(rootView, R.id.view_tab_cancelled_indicator), find(rootView, R.id.refresh_layout), find(rootView, R.id.rv_orders), find(rootView, R.id.layout_order_skeleton), find(rootView, R.id.layout_state));
  }

  private static <T extends View> T find(View rootView, int id) {
    // The generic T is not checked here; a view of the wrong class surfaces as ClassCastException
    // where bind passes it on.
    T view = ViewBindings.findChildViewById(rootView, id);
    if (view == null) {
      // Fails fast with the ID's full resource name rather than storing null in a non-null field.
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
    return view;
  }
}
