/*
 * Binds the include_recyclerview layout, whose root is itself a SmartRefreshLayout wrapping a
 * RecyclerView. bind casts the root, looks up only recycler_view, and throws a
 * NullPointerException carrying that resource name if the child is absent.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public final class IncludeRecyclerviewBinding implements ViewBinding {
  @NonNull
  public final SmartRefreshLayout rootView;

  /**
   * Holds the very same object as rootView, because bind assigns the cast root to both fields; a
   * change made through either field affects one view.
   */
  @NonNull
  public final SmartRefreshLayout refreshLayout;

  @NonNull
  public final RecyclerView recyclerView;

  public IncludeRecyclerviewBinding(@NonNull SmartRefreshLayout rootView,
      @NonNull SmartRefreshLayout refreshLayout, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.refreshLayout = refreshLayout;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public SmartRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeRecyclerviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludeRecyclerviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutIds2.include_recyclerview, parent, false);
    // A true attachToParent requires a non-null parent here, since parent is used without a check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludeRecyclerviewBinding bind(@NonNull View rootView) {
    // The refresh layout needs no lookup because it is the root itself. A root of any other type
    // fails here with ClassCastException.
    SmartRefreshLayout refreshLayout = (SmartRefreshLayout) rootView;

    // With only one required child, the check and the throw sit inline instead of inside a labeled
    // block.
    int id = ResourceIds.recycler_view;
    RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
    if (recyclerView == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new IncludeRecyclerviewBinding((SmartRefreshLayout) rootView, refreshLayout,
        recyclerView);
  }
}
