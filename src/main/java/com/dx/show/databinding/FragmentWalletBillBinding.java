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

/**
 * Binding for the wallet bill layout, with a ConstraintLayout root. loadingBinding is a nested
 * binding over an included sub-layout rather than a plain view.
 */
public final class FragmentWalletBillBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout topLayout;

  @NonNull
  public final ConstraintLayout balanceLayout;

  @NonNull
  public final TextView balanceText;

  @NonNull
  public final LinearLayout filterLayout;

  @NonNull
  public final LayoutWalletBillLoadingBinding loadingBinding;

  @NonNull
  public final DefaultEmptyStateView emptyStateView;

  @NonNull
  public final TextView incomeText;

  @NonNull
  public final TextView expenseText;

  @NonNull
  public final TextView totalText;

  @NonNull
  public final LinearLayout summaryLayout;

  @NonNull
  public final ConstraintLayout bottomLayout;

  @NonNull
  public final EmbeddedRefreshLoadLayout refreshLayout;

  @NonNull
  public final RecyclerView billList;

  @NonNull
  public final TextView hintText;

  public FragmentWalletBillBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout topLayout, @NonNull ConstraintLayout balanceLayout,
      @NonNull TextView balanceText, @NonNull LinearLayout filterLayout,
      @NonNull LayoutWalletBillLoadingBinding loadingBinding,
      @NonNull DefaultEmptyStateView emptyStateView, @NonNull TextView incomeText,
      @NonNull TextView expenseText, @NonNull TextView totalText,
      @NonNull LinearLayout summaryLayout, @NonNull ConstraintLayout bottomLayout,
      @NonNull EmbeddedRefreshLoadLayout refreshLayout, @NonNull RecyclerView billList,
      @NonNull TextView hintText) {
    this.rootView = rootView;
    this.topLayout = topLayout;
    this.balanceLayout = balanceLayout;
    this.balanceText = balanceText;
    this.filterLayout = filterLayout;
    this.loadingBinding = loadingBinding;
    this.emptyStateView = emptyStateView;
    this.incomeText = incomeText;
    this.expenseText = expenseText;
    this.totalText = totalText;
    this.summaryLayout = summaryLayout;
    this.bottomLayout = bottomLayout;
    this.refreshLayout = refreshLayout;
    this.billList = billList;
    this.hintText = hintText;
  }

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
    // As in the other bindings, the inflater never attaches the root. attachToParent true with a
    // null parent throws at addView.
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
    missingId: {
      id = ResourceIds.m7;
      FrameLayout topLayout = ViewBindings.findChildViewById(rootView, id);
      if (topLayout == null) {
        break missingId;
      }

      // The result is typed as ConstraintLayout by this assignment. A view of another class under
      // this id throws ClassCastException instead of being reported missing.
      id = ResourceIds.l8;
      ConstraintLayout balanceLayout = ViewBindings.findChildViewById(rootView, id);
      if (balanceLayout == null) {
        break missingId;
      }

      id = ResourceIds.Z8;
      TextView balanceText = ViewBindings.findChildViewById(rootView, id);
      if (balanceText == null) {
        break missingId;
      }

      id = ResourceIds.y9;
      LinearLayout filterLayout = ViewBindings.findChildViewById(rootView, id);
      if (filterLayout == null) {
        break missingId;
      }

      // Only the presence of the view under this id is checked here. What that view must contain
      // is left to the nested binding's own bind.
      id = ResourceIds.Jb;
      View loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }
      // This call runs before the later lookups. Any failure it raises is thrown before
      // emptyStateView and the rest are searched, and that failure does not carry this method's
      // missing-view message.
      LayoutWalletBillLoadingBinding loadingBinding = LayoutWalletBillLoadingBinding.bind(loadingView);

      id = ResourceIds.Lc;
      DefaultEmptyStateView emptyStateView = ViewBindings.findChildViewById(rootView, id);
      if (emptyStateView == null) {
        break missingId;
      }

      id = ResourceIds.Wc;
      TextView incomeText = ViewBindings.findChildViewById(rootView, id);
      if (incomeText == null) {
        break missingId;
      }

      id = ResourceIds.Zc;
      TextView expenseText = ViewBindings.findChildViewById(rootView, id);
      if (expenseText == null) {
        break missingId;
      }

      id = ResourceIds.bd;
      TextView totalText = ViewBindings.findChildViewById(rootView, id);
      if (totalText == null) {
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
      RecyclerView billList = ViewBindings.findChildViewById(rootView, id);
      if (billList == null) {
        break missingId;
      }

      id = ResourceIds.Bt;
      TextView hintText = ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      // The root cast runs last. A root that is not a ConstraintLayout throws ClassCastException
      // only after every child and the nested binding were found.
      return new FragmentWalletBillBinding((ConstraintLayout) rootView, topLayout, balanceLayout,
          balanceText, filterLayout, loadingBinding, emptyStateView, incomeText, expenseText,
          totalText, summaryLayout, bottomLayout, refreshLayout, billList, hintText);
    }
    // The message names only the first missing id in lookup order, resolved to its full resource
    // name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
