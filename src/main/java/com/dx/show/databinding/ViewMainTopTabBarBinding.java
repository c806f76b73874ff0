/*
 * Binds a ConstraintLayout-rooted bar holding an ImageView, a LinearLayout and a
 * HorizontalScrollView. Callers inflate or bind once and then reach these views through the final
 * fields. bind makes sure all three exist before any binding is created, so code using the fields
 * needs no null checks.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ViewMainTopTabBarBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView menuIcon;

  @NonNull
  public final LinearLayout tabContainer;

  @NonNull
  public final HorizontalScrollView tabScroll;

  public ViewMainTopTabBarBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView menuIcon,
      @NonNull LinearLayout tabContainer, @NonNull HorizontalScrollView tabScroll) {
    this.rootView = rootView;
    this.menuIcon = menuIcon;
    this.tabContainer = tabContainer;
    this.tabScroll = tabScroll;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewMainTopTabBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewMainTopTabBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false even when attaching. Attaching through the inflater would make it
    // return the parent instead of the new root that bind expects.
    View root = inflater.inflate(LayoutIds2.view_main_top_tab_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewMainTopTabBarBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id for the error below.
    int id;
    missingId: {
      id = ResourceIds.menuIcon;
      // A lookup that returns null jumps past the return. An existing view of the wrong class
      // instead throws ClassCastException from the generic return.
      ImageView menuIcon = ViewBindings.findChildViewById(rootView, id);
      if (menuIcon == null) {
        break missingId;
      }

      id = ResourceIds.tabContainer;
      LinearLayout tabContainer = ViewBindings.findChildViewById(rootView, id);
      if (tabContainer == null) {
        break missingId;
      }

      id = ResourceIds.tabScroll;
      HorizontalScrollView tabScroll = ViewBindings.findChildViewById(rootView, id);
      if (tabScroll == null) {
        break missingId;
      }

      // The root is cast, not looked up, so a layout whose root is not a ConstraintLayout throws
      // ClassCastException here after every child has passed.
      return new ViewMainTopTabBarBinding((ConstraintLayout) rootView, menuIcon, tabContainer,
          tabScroll);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The error is an unchecked NullPointerException, so callers of inflate or bind are not forced
    // to catch it.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
