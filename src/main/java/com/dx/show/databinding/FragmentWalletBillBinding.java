/*
 * Binds the layout inflated from LayoutIds2.j2, whose top view is a ConstraintLayout, exposing its
 * header, filter and tab texts, summary area, refreshable record list and state view. bind
 * searches each required child in a fixed order and throws on the first one missing. One child is
 * not exposed as a view but is wrapped in a nested LayoutWalletBillLoadingBinding, so callers
 * reach that subtree through loadingBinding. inflate only creates the tree and leaves all lookups
 * to bind.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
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

public final class FragmentWalletBillBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout layoutHeader;

  @NonNull
  public final ConstraintLayout layoutBack;

  @NonNull
  public final TextView balanceText;

  @NonNull
  public final LinearLayout layoutFilter;

  /**
   * Holds a nested binding instead of a raw view; bind builds it from the view found under
   * ResourceIds.Jb.
   */
  @NonNull
  public final LayoutWalletBillLoadingBinding loadingBinding;

  @NonNull
  public final DefaultEmptyStateView layoutState;

  @NonNull
  public final TextView layoutTabIncome;

  @NonNull
  public final TextView layoutTabExpense;

  @NonNull
  public final TextView layoutTabAll;

  @NonNull
  public final LinearLayout summaryLayout;

  @NonNull
  public final ConstraintLayout bottomLayout;

  @NonNull
  public final EmbeddedRefreshLoadLayout refreshLayout;

  @NonNull
  public final RecyclerView rvRecords;

  @NonNull
  public final TextView hintText;

  public FragmentWalletBillBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout layoutHeader, @NonNull ConstraintLayout layoutBack,
      @NonNull TextView balanceText, @NonNull LinearLayout layoutFilter,
      @NonNull LayoutWalletBillLoadingBinding loadingBinding,
      @NonNull DefaultEmptyStateView layoutState, @NonNull TextView layoutTabIncome,
      @NonNull TextView layoutTabExpense, @NonNull TextView layoutTabAll,
      @NonNull LinearLayout summaryLayout, @NonNull ConstraintLayout bottomLayout,
      @NonNull EmbeddedRefreshLoadLayout refreshLayout, @NonNull RecyclerView rvRecords,
      @NonNull TextView hintText) {
    // Stores every argument as given, including the nested binding; no view is looked up here.
    this.rootView = rootView;
    this.layoutHeader = layoutHeader;
    this.layoutBack = layoutBack;
    this.balanceText = balanceText;
    this.layoutFilter = layoutFilter;
    this.loadingBinding = loadingBinding;
    this.layoutState = layoutState;
    this.layoutTabIncome = layoutTabIncome;
    this.layoutTabExpense = layoutTabExpense;
    this.layoutTabAll = layoutTabAll;
    this.summaryLayout = summaryLayout;
    this.bottomLayout = bottomLayout;
    this.refreshLayout = refreshLayout;
    this.rvRecords = rvRecords;
    this.hintText = hintText;
  }

  /**
   * Narrows the return type to ConstraintLayout, so callers need no cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWalletBillBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentWalletBillBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent without attaching, so the returned view is the inflated root and not
    // parent. A null parent is allowed only when attachToParent is false, since addView is called
    // on it otherwise.
    View root = inflater.inflate(LayoutIds2.j2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWalletBillBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // For example, if the header and back views are found but balanceText is missing, id is
    // ResourceIds.Z8 when the block is left.
    missingId: {
      id = ResourceIds.m7;
      FrameLayout layoutHeader = ViewBindings.findChildViewById(rootView, id);
      if (layoutHeader == null) {
        break missingId;
      }

      id = ResourceIds.l8;
      ConstraintLayout layoutBack = ViewBindings.findChildViewById(rootView, id);
      if (layoutBack == null) {
        break missingId;
      }

      id = ResourceIds.Z8;
      TextView balanceText = ViewBindings.findChildViewById(rootView, id);
      if (balanceText == null) {
        break missingId;
      }

      id = ResourceIds.y9;
      LinearLayout layoutFilter = ViewBindings.findChildViewById(rootView, id);
      if (layoutFilter == null) {
        break missingId;
      }

      id = ResourceIds.Jb;
      // The loading subtree is first found as a plain View, so only its presence is checked here.
      // Its own children are checked by the nested bind call.
      View loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }
      // This call runs before the later lookups. Any failure it raises is thrown before
      // layoutState and the rest are searched, and that failure does not carry this method's
      // missing-view message.
      LayoutWalletBillLoadingBinding loadingBinding = LayoutWalletBillLoadingBinding.bind(loadingView);

      // The lookups from here on run only after the nested binding has been built.
      id = ResourceIds.Lc;
      DefaultEmptyStateView layoutState = ViewBindings.findChildViewById(rootView, id);
      if (layoutState == null) {
        break missingId;
      }

      id = ResourceIds.Wc;
      TextView layoutTabIncome = ViewBindings.findChildViewById(rootView, id);
      if (layoutTabIncome == null) {
        break missingId;
      }

      id = ResourceIds.Zc;
      TextView layoutTabExpense = ViewBindings.findChildViewById(rootView, id);
      if (layoutTabExpense == null) {
        break missingId;
      }

      id = ResourceIds.bd;
      TextView layoutTabAll = ViewBindings.findChildViewById(rootView, id);
      if (layoutTabAll == null) {
        break missingId;
      }

      id = ResourceIds.gd;
      LinearLayout summaryLayout = ViewBindings.findChildViewById(rootView, id);
      if (summaryLayout == null) {
        break missingId;
      }

      id = ResourceIds.rd;
      ConstraintLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = ResourceIds.Jg;
      EmbeddedRefreshLoadLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = ResourceIds.Yh;
      RecyclerView rvRecords = ViewBindings.findChildViewById(rootView, id);
      if (rvRecords == null) {
        break missingId;
      }

      id = ResourceIds.Bt;
      TextView hintText = ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      // Reached after all fourteen lookups and the nested bind succeed. The root cast throws
      // ClassCastException if the bound view is not a ConstraintLayout.
      return new FragmentWalletBillBinding((ConstraintLayout) rootView, layoutHeader, layoutBack,
          balanceText, layoutFilter, loadingBinding, layoutState, layoutTabIncome, layoutTabExpense,
          layoutTabAll, summaryLayout, bottomLayout, refreshLayout, rvRecords, hintText);
    }
    // Only a failed lookup in this method arrives here, and id then names that lookup's view;
    // failures from the nested bind never pass through this line.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
