/*
 * Builds typed view references for one inflated fragment_life_flight_list tree. inflate creates
 * the tree and hands its root to bind, which looks up each required ID under that root. The
 * private constructor then stores the results in final fields, so a binding always describes
 * exactly one tree, and a new tree needs another inflate or bind call.
 */
package com.dx.show.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.dx.show.R;

/**
 * Typed references to the views of fragment_life_flight_list: route header, date strip with the calendar button, and the flight list with its skeleton, state text and progress.
 */
public final class FragmentLifeFlightListBinding implements ViewBinding {
  /**
   * Private root, exposed only through getRoot as the ViewBinding interface requires.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout layoutHeader;

  /**
   * A TextView despite its layout prefix, as is layoutCalendar.
   */
  @NonNull
  public final TextView layoutBack;

  @NonNull
  public final TextView tvDepartureCity;

  @NonNull
  public final TextView tvArrivalCity;

  @NonNull
  public final RecyclerView rvDates;

  @NonNull
  public final TextView layoutCalendar;

  @NonNull
  public final RecyclerView rvFlights;

  @NonNull
  public final FrameLayout layoutFlightSkeleton;

  @NonNull
  public final TextView tvState;

  @NonNull
  public final ProgressBar progressLoading;

  private FragmentLifeFlightListBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout layoutHeader, @NonNull TextView layoutBack, @NonNull TextView tvDepartureCity, @NonNull TextView tvArrivalCity, @NonNull RecyclerView rvDates, @NonNull TextView layoutCalendar, @NonNull RecyclerView rvFlights, @NonNull FrameLayout layoutFlightSkeleton, @NonNull TextView tvState, @NonNull ProgressBar progressLoading) {
    this.rootView = rootView;
    this.layoutHeader = layoutHeader;
    this.layoutBack = layoutBack;
    this.tvDepartureCity = tvDepartureCity;
    this.tvArrivalCity = tvArrivalCity;
    this.rvDates = rvDates;
    this.layoutCalendar = layoutCalendar;
    this.rvFlights = rvFlights;
    this.layoutFlightSkeleton = layoutFlightSkeleton;
    this.tvState = tvState;
    this.progressLoading = progressLoading;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLifeFlightListBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means no container supplies layout params and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLifeFlightListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false here, so the parent only supplies layout params and the addView below
    // does the attaching; that call throws NullPointerException if attachToParent is true and
    // parent is null.
    View root = inflater.inflate(R.layout.fragment_life_flight_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLifeFlightListBinding bind(@NonNull View rootView) {
    // Arguments are evaluated left to right: the LinearLayout cast fails first with
    // ClassCastException on another root type, then IDs are checked in listed order, so the first
    // absent one is reported.
    return new FragmentLifeFlightListBinding((LinearLayout) rootView, find(rootView, R.id.layout_header), find(rootView, R.id.layout_back), find(rootView, R.id.tv_departure_city), find(rootView, R.id.tv_arrival_city), find(rootView, R.id.rv_dates), find(rootView, R.id.layout_calendar), find(rootView, R.id.rv_flights), find(rootView, R.id.layout_flight_skeleton), find(rootView, R.id.tv_state), find(rootView, R.id.progress_loading));
  }

  private static <T extends View> T find(View rootView, int id) {
    // T comes from the constructor parameter being filled, so a view of the wrong class passes
    // here and fails with ClassCastException back in bind.
    T view = ViewBindings.findChildViewById(rootView, id);
    if (view == null) {
      // A missing view throws at once with the ID's full resource name, so no field is ever left
      // null.
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
    return view;
  }
}
