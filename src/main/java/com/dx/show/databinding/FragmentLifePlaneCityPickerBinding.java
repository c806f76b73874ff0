/*
 * Builds a view binding for fragment_life_plane_city_picker. inflate creates the view tree, bind
 * collects nine named descendants plus the root, and the private constructor stores them in public
 * final fields that the owner uses directly. Lookups run in constructor-argument order, so the
 * first absent id is the one reported.
 */
package com.dx.show.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.dx.show.R;

/**
 * Typed references to the views of fragment_life_plane_city_picker: search field, domestic/international tabs with their indicator, and the city list.
 */
public final class FragmentLifePlaneCityPickerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout layoutHeader;

  @NonNull
  public final TextView layoutBack;

  @NonNull
  public final EditText etSearch;

  @NonNull
  public final ConstraintLayout layoutTabs;

  @NonNull
  public final TextView tabStart;

  @NonNull
  public final TextView tabEnd;

  @NonNull
  public final View tabIndicator;

  @NonNull
  public final TextView tvState;

  @NonNull
  public final RecyclerView rvCities;

  private FragmentLifePlaneCityPickerBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout layoutHeader, @NonNull TextView layoutBack, @NonNull EditText etSearch, @NonNull ConstraintLayout layoutTabs, @NonNull TextView tabStart, @NonNull TextView tabEnd, @NonNull View tabIndicator, @NonNull TextView tvState, @NonNull RecyclerView rvCities) {
    this.rootView = rootView;
    this.layoutHeader = layoutHeader;
    this.layoutBack = layoutBack;
    this.etSearch = etSearch;
    this.layoutTabs = layoutTabs;
    this.tabStart = tabStart;
    this.tabEnd = tabEnd;
    this.tabIndicator = tabIndicator;
    this.tvState = tvState;
    this.rvCities = rvCities;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLifePlaneCityPickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLifePlaneCityPickerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_life_plane_city_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLifePlaneCityPickerBinding bind(@NonNull View rootView) {
    // Java evaluates arguments left to right, so if tab_end were absent, for example, the header,
    // back, search, tabs and tab_start views would be found first and the exception would name
    // tab_end. The later ids would not be looked up at all. The root cast throws
    // ClassCastException unless the root is a LinearLayout.
    return new FragmentLifePlaneCityPickerBinding((LinearLayout) rootView, find(rootView, R.id.layout_header), find(rootView, R.id.layout_back), find(rootView, R.id.et_search), find(rootView, R.id.layout_tabs), find(rootView, R.id.tab_start), find(rootView, R.id.tab_end), find(rootView, R.id.tabIndicator), find(rootView, R.id.tv_state), find(rootView, R.id.rv_cities));
  }

  /**
   * T is inferred from the constructor parameter each call feeds, so a view of another class shows
   * up as a ClassCastException in bind, not here.
   */
  private static <T extends View> T find(View rootView, int id) {
    T view = ViewBindings.findChildViewById(rootView, id);
    if (view == null) {
      // getResourceName turns the numeric id into its package:type/name form, so the message says
      // which view is absent.
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
    return view;
  }
}
