/*
 * Binds the live order list screen: inflate builds the tree from LayoutIds.activityLiveOrderList,
 * and bind finds an empty-state view, a TabLayout, a RecyclerView and an included toolbar under a
 * LinearLayout root. The toolbar include is found as a plain View and passed to
 * LayoutLiveOrderToolbarBinding.bind, so the holder keeps a nested binding for it. Lookups stop at
 * the first missing view, which is named in a NullPointerException.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dx.show.ui.widgets.DefaultEmptyStateView;
import com.google.android.material.tabs.TabLayout;

public final class ActivityLiveOrderListBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final DefaultEmptyStateView emptyStateView;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final LayoutLiveOrderToolbarBinding toolbarBinding;

  public ActivityLiveOrderListBinding(@NonNull LinearLayout rootView,
      @NonNull DefaultEmptyStateView emptyStateView, @NonNull TabLayout tabLayout,
      @NonNull RecyclerView recyclerView, @NonNull LayoutLiveOrderToolbarBinding toolbarBinding) {
    this.rootView = rootView;
    this.emptyStateView = emptyStateView;
    this.tabLayout = tabLayout;
    this.recyclerView = recyclerView;
    this.toolbarBinding = toolbarBinding;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLiveOrderListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLiveOrderListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout params during inflation. The root is added to it afterwards,
    // and only when attachToParent is true.
    View root = inflater.inflate(LayoutIds.activityLiveOrderList, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLiveOrderListBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    // Lookups run in the order empty state, tabs, list, toolbar. For example, with tabLayout
    // absent, emptyStateView is found, id is ResourceIds.tabLayout at the break, and neither
    // recyclerView nor the toolbar is checked.
    missingId: {
      id = ResourceIds.emptyStateView;
      DefaultEmptyStateView emptyStateView = ViewBindings.findChildViewById(rootView, id);
      if (emptyStateView == null) {
        break missingId;
      }

      id = ResourceIds.tabLayout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = ResourceIds.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = ResourceIds.orderToolbar;
      View toolbarBinding = ViewBindings.findChildViewById(rootView, id);
      if (toolbarBinding == null) {
        break missingId;
      }
      // The nested bind runs last, so it only runs once the three direct views are known to be
      // present.
      LayoutLiveOrderToolbarBinding binding_toolbarBinding = LayoutLiveOrderToolbarBinding.bind(toolbarBinding);

      // The root cast comes last, so a root of the wrong type shows up as ClassCastException only
      // when all four views exist.
      return new ActivityLiveOrderListBinding((LinearLayout) rootView, emptyStateView, tabLayout,
          recyclerView, binding_toolbarBinding);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
