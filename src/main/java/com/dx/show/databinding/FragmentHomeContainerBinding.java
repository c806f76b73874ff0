/*
 * Binds the home container layout, whose root is a HomePagerGestureLayout holding a MainTopTabBar
 * and a ViewPager2. Unlike the other bindings here, bind casts the root before any lookup and
 * stores that same object twice, as rootView and pagerLayout. Only the tab bar and the pager are
 * then required as children.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.dx.show.ui.widgets.HomePagerGestureLayout;
import com.dx.show.ui.widgets.MainTopTabBar;

public final class FragmentHomeContainerBinding implements ViewBinding {
  @NonNull
  public final HomePagerGestureLayout rootView;

  /**
   * Same instance as rootView, because this view is the layout root itself rather than a child
   * found by ID.
   */
  @NonNull
  public final HomePagerGestureLayout pagerLayout;

  @NonNull
  public final MainTopTabBar tabBar;

  @NonNull
  public final ViewPager2 viewPager;

  public FragmentHomeContainerBinding(@NonNull HomePagerGestureLayout rootView,
      @NonNull HomePagerGestureLayout pagerLayout, @NonNull MainTopTabBar tabBar,
      @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.pagerLayout = pagerLayout;
    this.tabBar = tabBar;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public HomePagerGestureLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHomeContainerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutIds2.fragment_home_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHomeContainerBinding bind(@NonNull View rootView) {
    // The cast runs before the labelled block, so a wrong root type throws ClassCastException
    // before any child lookup. findChildViewById searches descendants only, so it could not have
    // returned the root.
    HomePagerGestureLayout pagerLayout = (HomePagerGestureLayout) rootView;
    int id;
    missingId: {
      id = ResourceIds.tab_bar;
      MainTopTabBar tabBar = ViewBindings.findChildViewById(rootView, id);
      if (tabBar == null) {
        break missingId;
      }

      id = ResourceIds.view_pager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // Passing pagerLayout for both root parameters keeps getRoot and the pagerLayout field
      // pointing at one view.
      return new FragmentHomeContainerBinding(pagerLayout, pagerLayout, tabBar, viewPager);
    }
    // Names whichever of tab_bar or view_pager was missing, checking tab_bar first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
