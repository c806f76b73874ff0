/*
 * Binds the fragment_mine_short_drama_tab layout, whose root is an EmbeddedRefreshLoadLayout, to
 * typed fields. The inflate overloads build the tree and pass its root to bind. bind finds three
 * children by id and reuses the root for the swipe field before calling the constructor. If any
 * child is missing, bind throws instead.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dx.show.ui.widgets.DefaultEmptyStateView;
import com.dx.show.ui.widgets.EmbeddedRefreshLoadLayout;

public final class FragmentMineShortDramaTabBinding implements ViewBinding {
  /**
   * The root; msdSwipe holds the same object, so calls made through either field act on one view.
   */
  @NonNull
  public final EmbeddedRefreshLoadLayout rootView;

  @NonNull
  public final ConstraintLayout msdLayout;

  @NonNull
  public final DefaultEmptyStateView msdState;

  @NonNull
  public final EmbeddedRefreshLoadLayout msdSwipe;

  @NonNull
  public final RecyclerView rvGrid;

  public FragmentMineShortDramaTabBinding(@NonNull EmbeddedRefreshLoadLayout rootView,
      @NonNull ConstraintLayout msdLayout, @NonNull DefaultEmptyStateView msdState,
      @NonNull EmbeddedRefreshLoadLayout msdSwipe, @NonNull RecyclerView rvGrid) {
    this.rootView = rootView;
    this.msdLayout = msdLayout;
    this.msdState = msdState;
    this.msdSwipe = msdSwipe;
    this.rvGrid = rvGrid;
  }

  @Override
  @NonNull
  public EmbeddedRefreshLoadLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMineShortDramaTabBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMineShortDramaTabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Same pattern as the other bindings: the parent only supplies layout params during inflation,
    // and attachToParent true needs a non-null parent.
    View root = inflater.inflate(LayoutIds2.fragment_mine_short_drama_tab, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMineShortDramaTabBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    missingId: {
      id = ResourceIds.content_layout;
      ConstraintLayout msdLayout = ViewBindings.findChildViewById(rootView, id);
      if (msdLayout == null) {
        break missingId;
      }

      id = ResourceIds.empty_state_view;
      DefaultEmptyStateView msdState = ViewBindings.findChildViewById(rootView, id);
      if (msdState == null) {
        break missingId;
      }

      // No lookup happens here, because the swipe view is the root itself; it cannot be missing,
      // and id keeps the previous value, which no break then reads. A root of another class throws
      // ClassCastException.
      EmbeddedRefreshLoadLayout msdSwipe = (EmbeddedRefreshLoadLayout) rootView;

      id = ResourceIds.short_drama_list;
      RecyclerView rvGrid = ViewBindings.findChildViewById(rootView, id);
      if (rvGrid == null) {
        break missingId;
      }

      // The first argument and msdSwipe are both rootView, so getRoot() and msdSwipe return the
      // identical object.
      return new FragmentMineShortDramaTabBinding((EmbeddedRefreshLoadLayout) rootView, msdLayout,
          msdState, msdSwipe, rvGrid);
    }
    // id holds whichever of content_layout, empty_state_view or short_drama_list failed to
    // resolve.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
