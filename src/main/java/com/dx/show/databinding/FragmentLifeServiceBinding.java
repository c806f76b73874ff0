/*
 * Wraps the layout fragment_life_service in a binding object whose public fields point at its
 * eleven required descendants below a FrameLayout root. Callers inflate or bind once and then read
 * the fields directly. bind resolves every id through find, which throws a NullPointerException
 * naming the first absent view rather than leaving a field null.
 */
package com.dx.show.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.dx.show.R;
import com.dx.show.ui.widgets.EmbeddedRefreshLoadLayout;

/**
 * Immutable after construction: every field is final and is set once by the private constructor.
 */
public final class FragmentLifeServiceBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;
  @NonNull
  public final ImageView ivBackground;
  @NonNull
  public final EmbeddedRefreshLoadLayout refreshLoadLayout;
  @NonNull
  public final NestedScrollView scrollContent;
  /**
   * Typed only as View, so any class the layout uses under this id is accepted; the same holds for
   * the hotel, taxi and movie entries.
   */
  @NonNull
  public final View layoutPlane;
  @NonNull
  public final View layoutHotel;
  @NonNull
  public final View layoutTaxi;
  @NonNull
  public final View layoutMovie;
  @NonNull
  public final TextView tvTravelTitle;
  @NonNull
  public final ImageView ivTravelTips;
  @NonNull
  public final RecyclerView rvTravelProducts;
  /**
   * The view under this id must be a FrameLayout or a subclass, or bind fails with
   * ClassCastException.
   */
  @NonNull
  public final FrameLayout layoutLifeServiceSkeleton;

  private FragmentLifeServiceBinding(@NonNull FrameLayout rootView, @NonNull ImageView ivBackground, @NonNull EmbeddedRefreshLoadLayout refreshLoadLayout, @NonNull NestedScrollView scrollContent, @NonNull View layoutPlane, @NonNull View layoutHotel, @NonNull View layoutTaxi, @NonNull View layoutMovie, @NonNull TextView tvTravelTitle, @NonNull ImageView ivTravelTips, @NonNull RecyclerView rvTravelProducts, @NonNull FrameLayout layoutLifeServiceSkeleton) {
    this.rootView = rootView;
    this.ivBackground = ivBackground;
    this.refreshLoadLayout = refreshLoadLayout;
    this.scrollContent = scrollContent;
    this.layoutPlane = layoutPlane;
    this.layoutHotel = layoutHotel;
    this.layoutTaxi = layoutTaxi;
    this.layoutMovie = layoutMovie;
    this.tvTravelTitle = tvTravelTitle;
    this.ivTravelTips = ivTravelTips;
    this.rvTravelProducts = rvTravelProducts;
    this.layoutLifeServiceSkeleton = layoutLifeServiceSkeleton;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLifeServiceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLifeServiceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // parent may be null only when attachToParent is false; with true and a null parent, addView
    // below throws.
    View root = inflater.inflate(R.layout.fragment_life_service, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLifeServiceBinding bind(@NonNull View rootView) {
    // All eleven ids are searched from the same root, so their depth inside the layout does not
    // matter, only that each one occurs somewhere below the root.
    return new FragmentLifeServiceBinding((FrameLayout) rootView, find(rootView, R.id.iv_background), find(rootView, R.id.refresh_load_layout), find(rootView, R.id.scroll_content), find(rootView, R.id.layout_plane), find(rootView, R.id.layout_hotel), find(rootView, R.id.layout_taxi), find(rootView, R.id.layout_movie), find(rootView, R.id.tv_travel_title), find(rootView, R.id.iv_travel_tips), find(rootView, R.id.rv_travel_products), find(rootView, R.id.layout_life_service_skeleton));
  }

  private static <T extends View> T find(View rootView, int id) {
    T view = ViewBindings.findChildViewById(rootView, id);
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
    return view;
  }
}
