/*
 * Binds the fragment_mine_visitors layout to typed fields for eleven child views plus its
 * ConstraintLayout root. inflate creates the tree and hands its root to bind. bind looks up each
 * child by id in a fixed order, stops at the first absent one and reports it by resource name, and
 * otherwise passes every view to the constructor. Unlike the short-drama tab, the refresh layout
 * here is a child found by id, not the root.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dx.show.ui.widgets.DefaultEmptyStateView;
import com.dx.show.ui.widgets.EmbeddedRefreshLoadLayout;

public final class FragmentMineVisitorsBinding implements ViewBinding {
  /**
   * The layout root, which bind casts to ConstraintLayout; every other field is a descendant of
   * it.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivCollapsed;

  @NonNull
  public final LinearLayout llFilterBar;

  @NonNull
  public final ConstraintLayout msvLayout;

  @NonNull
  public final LinearLayout msvSmartEmpty;

  @NonNull
  public final DefaultEmptyStateView msvState;

  @NonNull
  public final ConstraintLayout rlContent;

  @NonNull
  public final FrameLayout rootContainer;

  /**
   * A descendant of the root, found under refresh_layout, so it can be missing like any other
   * child.
   */
  @NonNull
  public final EmbeddedRefreshLoadLayout smartRefreshLayout;

  @NonNull
  public final RecyclerView rvGrid;

  @NonNull
  public final TextView tvCount;

  @NonNull
  public final TextView tvTitle;

  /**
   * Assigns the twelve views without checks; bind is the path that guarantees they come from one
   * tree.
   */
  public FragmentMineVisitorsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivCollapsed, @NonNull LinearLayout llFilterBar,
      @NonNull ConstraintLayout msvLayout, @NonNull LinearLayout msvSmartEmpty,
      @NonNull DefaultEmptyStateView msvState, @NonNull ConstraintLayout rlContent,
      @NonNull FrameLayout rootContainer, @NonNull EmbeddedRefreshLoadLayout smartRefreshLayout,
      @NonNull RecyclerView rvGrid, @NonNull TextView tvCount, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.ivCollapsed = ivCollapsed;
    this.llFilterBar = llFilterBar;
    this.msvLayout = msvLayout;
    this.msvSmartEmpty = msvSmartEmpty;
    this.msvState = msvState;
    this.rlContent = rlContent;
    this.rootContainer = rootContainer;
    this.smartRefreshLayout = smartRefreshLayout;
    this.rvGrid = rvGrid;
    this.tvCount = tvCount;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMineVisitorsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMineVisitorsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the returned view is the layout root that bind expects, not
    // parent.
    View root = inflater.inflate(LayoutIds2.fragment_mine_visitors, parent, false);
    // Adds the view to parent only on request; true with a null parent throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMineVisitorsBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    // Eleven lookups run in field order and the first failure wins: with both count_text and
    // visitors_title absent, the message names count_text.
    missingId: {
      id = ResourceIds.collapse_icon;
      // The generic result is cast to ImageView at this assignment, so a wrong view class throws
      // ClassCastException rather than breaking out.
      ImageView ivCollapsed = ViewBindings.findChildViewById(rootView, id);
      if (ivCollapsed == null) {
        break missingId;
      }

      id = ResourceIds.header_container;
      // header_container must resolve to a LinearLayout in this layout; the settings binding casts
      // the same id to FrameLayout, which works because each bind searches only its own tree.
      LinearLayout llFilterBar = ViewBindings.findChildViewById(rootView, id);
      if (llFilterBar == null) {
        break missingId;
      }

      id = ResourceIds.content_layout;
      ConstraintLayout msvLayout = ViewBindings.findChildViewById(rootView, id);
      if (msvLayout == null) {
        break missingId;
      }

      id = ResourceIds.body_container;
      LinearLayout msvSmartEmpty = ViewBindings.findChildViewById(rootView, id);
      if (msvSmartEmpty == null) {
        break missingId;
      }

      id = ResourceIds.empty_state_view;
      DefaultEmptyStateView msvState = ViewBindings.findChildViewById(rootView, id);
      if (msvState == null) {
        break missingId;
      }

      id = ResourceIds.visitors_content;
      ConstraintLayout rlContent = ViewBindings.findChildViewById(rootView, id);
      if (rlContent == null) {
        break missingId;
      }

      id = ResourceIds.visitors_container;
      FrameLayout rootContainer = ViewBindings.findChildViewById(rootView, id);
      if (rootContainer == null) {
        break missingId;
      }

      id = ResourceIds.refresh_layout;
      EmbeddedRefreshLoadLayout smartRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (smartRefreshLayout == null) {
        break missingId;
      }

      id = ResourceIds.visitors_list;
      RecyclerView rvGrid = ViewBindings.findChildViewById(rootView, id);
      if (rvGrid == null) {
        break missingId;
      }

      id = ResourceIds.count_text;
      TextView tvCount = ViewBindings.findChildViewById(rootView, id);
      if (tvCount == null) {
        break missingId;
      }

      id = ResourceIds.visitors_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root is cast rather than looked up, so a non-ConstraintLayout root throws
      // ClassCastException here after all lookups succeed.
      return new FragmentMineVisitorsBinding((ConstraintLayout) rootView, ivCollapsed, llFilterBar,
          msvLayout, msvSmartEmpty, msvState, rlContent, rootContainer, smartRefreshLayout, rvGrid,
          tvCount, tvTitle);
    }
    // Turns the id recorded by the failing lookup into a readable resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
