/*
 * Binds the short-video history tab layout to typed fields: an EmbeddedRefreshLoadLayout root, a
 * content ConstraintLayout, a FrameLayout, a DefaultEmptyStateView and a RecyclerView. The inflate
 * overloads build the tree and hand the root to bind. bind fetches each child by id in a fixed
 * order and throws on the first one absent. Apart from the layout it inflates, the class matches
 * FragmentMineHistorySocialTabBinding field for field and id for id.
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

public final class FragmentMineHistoryShortVideoTabBinding implements ViewBinding {
  @NonNull
  public final EmbeddedRefreshLoadLayout rootView;

  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final DefaultEmptyStateView emptyStateView;

  /**
   * Not looked up by id: bind casts the root itself and passes it as both rootView and
   * refreshLayout.
   */
  @NonNull
  public final EmbeddedRefreshLoadLayout refreshLayout;

  @NonNull
  public final RecyclerView recyclerView;

  public FragmentMineHistoryShortVideoTabBinding(@NonNull EmbeddedRefreshLoadLayout rootView,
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
  public static FragmentMineHistoryShortVideoTabBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMineHistoryShortVideoTabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the root still receives parent's layout params, then attaches
    // only when asked. attachToParent true with a null parent throws NullPointerException at
    // addView.
    View root = inflater.inflate(LayoutIds.fragment_mine_history_short_video_tab, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMineHistoryShortVideoTabBinding bind(@NonNull View rootView) {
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

      // This cast comes after three successful lookups. A root of the wrong type therefore
      // surfaces as ClassCastException only when those three children exist.
      EmbeddedRefreshLoadLayout refreshLayout = (EmbeddedRefreshLoadLayout) rootView;

      id = ResourceIds.historyRecyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      return new FragmentMineHistoryShortVideoTabBinding((EmbeddedRefreshLoadLayout) rootView,
          constraintLayout, frameLayout, emptyStateView, refreshLayout, recyclerView);
    }
    // id holds the last id tried. For example, a layout lacking both the frame and the empty view
    // reports historyFrameLayout, which comes first in lookup order.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
