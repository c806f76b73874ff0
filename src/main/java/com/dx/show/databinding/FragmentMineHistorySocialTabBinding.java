/*
 * Gives typed access to the views of the social history tab: the EmbeddedRefreshLoadLayout root, a
 * content ConstraintLayout, a FrameLayout, a DefaultEmptyStateView and a RecyclerView. Creation
 * runs inflate, then bind, then the constructor. bind resolves each id in turn and either returns
 * a binding whose child views are all non-null or throws. Except for its layout id, the code is
 * identical to FragmentMineHistoryShortVideoTabBinding, and both read the same four history ids.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dx.show.ui.widgets.DefaultEmptyStateView;
import com.dx.show.ui.widgets.EmbeddedRefreshLoadLayout;

public final class FragmentMineHistorySocialTabBinding implements ViewBinding {
  @NonNull
  public final EmbeddedRefreshLoadLayout rootView;

  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final DefaultEmptyStateView emptyStateView;

  /**
   * Refers to the root itself, the same instance as rootView, not to a child found by id.
   */
  @NonNull
  public final EmbeddedRefreshLoadLayout refreshLayout;

  @NonNull
  public final RecyclerView recyclerView;

  public FragmentMineHistorySocialTabBinding(@NonNull EmbeddedRefreshLoadLayout rootView,
      @NonNull ConstraintLayout constraintLayout, @NonNull FrameLayout frameLayout,
      @NonNull DefaultEmptyStateView emptyStateView,
      @NonNull EmbeddedRefreshLoadLayout refreshLayout, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.constraintLayout = constraintLayout;
    this.frameLayout = frameLayout;
    this.emptyStateView = emptyStateView;
    this.refreshLayout = refreshLayout;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public EmbeddedRefreshLoadLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMineHistorySocialTabBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMineHistorySocialTabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached and added afterwards only when requested. attachToParent
    // true needs a non-null parent, otherwise addView throws NullPointerException.
    View root = inflater.inflate(LayoutIds.fragment_mine_history_social_tab, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMineHistorySocialTabBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = ResourceIds.historyContentLayout;
      ConstraintLayout constraintLayout = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout == null) {
        break missingId;
      }

      id = ResourceIds.historyFrameLayout;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      id = ResourceIds.historyEmptyStateView;
      DefaultEmptyStateView emptyStateView = ViewBindings.findChildViewById(rootView, id);
      if (emptyStateView == null) {
        break missingId;
      }

      // Unchecked cast: a root that is not an EmbeddedRefreshLoadLayout throws ClassCastException,
      // which the missing-view path below does not handle.
      EmbeddedRefreshLoadLayout refreshLayout = (EmbeddedRefreshLoadLayout) rootView;

      id = ResourceIds.historyRecyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      return new FragmentMineHistorySocialTabBinding((EmbeddedRefreshLoadLayout) rootView,
          constraintLayout, frameLayout, emptyStateView, refreshLayout, recyclerView);
    }
    // Entered only through break missingId, never by falling through. The exception names the
    // resource of the id whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
