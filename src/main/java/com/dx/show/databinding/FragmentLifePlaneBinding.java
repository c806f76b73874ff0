/*
 * Inflates or wraps the layout fragment_life_plane and holds one typed, non-null reference for
 * each view it needs, so callers can reach views without looking them up by id. Both inflate paths
 * end in bind, which finds each child and passes all of them to the private constructor. A missing
 * child stops binding with an exception naming its resource, so a partly filled instance never
 * exists.
 */
package com.dx.show.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.widget.NestedScrollView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.dx.show.R;

/**
 * Typed references to the views of fragment_life_plane: the flight search form (cities, date, search) that LifePlaneFragment hosts under its Compose tab bar.
 */
public final class FragmentLifePlaneBinding implements ViewBinding {
  /**
   * Kept private and reached only through getRoot, which narrows the ViewBinding return type to
   * LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout layoutHeader;

  @NonNull
  public final TextView layoutBack;

  @NonNull
  public final NestedScrollView scrollContent;

  @NonNull
  public final TextView tvDepartureCity;

  @NonNull
  public final TextView ivSwap;

  @NonNull
  public final TextView tvArrivalCity;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final Button btnSearch;

  /**
   * Only bind calls this, after every lookup has succeeded, which is what keeps each public field
   * non-null.
   */
  private FragmentLifePlaneBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout layoutHeader, @NonNull TextView layoutBack, @NonNull NestedScrollView scrollContent, @NonNull TextView tvDepartureCity, @NonNull TextView ivSwap, @NonNull TextView tvArrivalCity, @NonNull TextView tvDate, @NonNull Button btnSearch) {
    this.rootView = rootView;
    this.layoutHeader = layoutHeader;
    this.layoutBack = layoutBack;
    this.scrollContent = scrollContent;
    this.tvDepartureCity = tvDepartureCity;
    this.ivSwap = ivSwap;
    this.tvArrivalCity = tvArrivalCity;
    this.tvDate = tvDate;
    this.btnSearch = btnSearch;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLifePlaneBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so the inflater has no container from which to build layout parameters
    // for the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLifePlaneBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching lets parent supply the root's layout parameters.
    // Attaching is done by hand below, and it needs a non-null parent whenever attachToParent is
    // true.
    View root = inflater.inflate(R.layout.fragment_life_plane, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLifePlaneBinding bind(@NonNull View rootView) {
    return new FragmentLifePlaneBinding((LinearLayout) rootView, find(rootView, R.id.layout_header), find(rootView, R.id.layout_back), find(rootView, R.id.scroll_content), find(rootView, R.id.tv_departure_city), find(rootView, R.id.iv_swap), find(rootView, R.id.tv_arrival_city), find(rootView, R.id.tv_date), find(rootView, R.id.btn_search));
  }

  private static <T extends View> T find(View rootView, int id) {
    T view = ViewBindings.findChildViewById(rootView, id);
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
    return view;
  }
}
