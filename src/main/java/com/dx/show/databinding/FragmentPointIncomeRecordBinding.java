/*
 * Binds the point income record layout to fourteen typed fields: the root plus thirteen child
 * views found by id. Callers can inflate the layout, optionally adding it to a parent, or pass an
 * existing root to bind. bind checks each lookup in turn and throws with the resource name of the
 * first id that is not found. It constructs the binding only once every view has been found.
 * Several fields carry names that differ from the ids they are looked up under, so the error
 * message and the field name can disagree.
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

public final class FragmentPointIncomeRecordBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout layoutHeader;

  @NonNull
  public final ConstraintLayout layoutBack;

  @NonNull
  public final TextView dateText;

  @NonNull
  public final LinearLayout summaryLayout;

  @NonNull
  public final DefaultEmptyStateView layoutState;

  @NonNull
  public final TextView layoutTabAll;

  @NonNull
  public final TextView layoutTabTask;

  @NonNull
  public final TextView layoutTabSign;

  @NonNull
  public final LinearLayout layoutFilter;

  @NonNull
  public final ConstraintLayout listContainer;

  @NonNull
  public final EmbeddedRefreshLoadLayout refreshLayout;

  @NonNull
  public final RecyclerView rvRecords;

  @NonNull
  public final TextView footerText;

  /**
   * Parameters follow the same order as the lookups in bind. Adding a view means changing the
   * field, this list, the assignment and the bind call together.
   */
  public FragmentPointIncomeRecordBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout layoutHeader, @NonNull ConstraintLayout layoutBack,
      @NonNull TextView dateText, @NonNull LinearLayout summaryLayout,
      @NonNull DefaultEmptyStateView layoutState, @NonNull TextView layoutTabAll,
      @NonNull TextView layoutTabTask, @NonNull TextView layoutTabSign,
      @NonNull LinearLayout layoutFilter, @NonNull ConstraintLayout listContainer,
      @NonNull EmbeddedRefreshLoadLayout refreshLayout, @NonNull RecyclerView rvRecords,
      @NonNull TextView footerText) {
    this.rootView = rootView;
    this.layoutHeader = layoutHeader;
    this.layoutBack = layoutBack;
    this.dateText = dateText;
    this.summaryLayout = summaryLayout;
    this.layoutState = layoutState;
    this.layoutTabAll = layoutTabAll;
    this.layoutTabTask = layoutTabTask;
    this.layoutTabSign = layoutTabSign;
    this.layoutFilter = layoutFilter;
    this.listContainer = listContainer;
    this.refreshLayout = refreshLayout;
    this.rvRecords = rvRecords;
    this.footerText = footerText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPointIncomeRecordBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root has no container layout parameters and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPointIncomeRecordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only so the inflater can create fitting layout parameters. It must not be
    // null when attachToParent is true, because addView is then called on it.
    View root = inflater.inflate(LayoutIds2.fragmentPointIncomeRecord, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPointIncomeRecordBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // The first null lookup leaves this block with id still holding the missing view's id. For
    // example, if dateText and footerText were both missing, only dateText would be reported,
    // because it is checked third and footerText last.
    missingId: {
      // The error message names the id, not the field. layoutHeader is found under topFrame,
      // layoutBack under contentLayout, summaryLayout under bottomFrame and layoutState under
      // emptyStateView.
      id = ResourceIds.topFrame;
      FrameLayout layoutHeader = ViewBindings.findChildViewById(rootView, id);
      if (layoutHeader == null) {
        break missingId;
      }

      id = ResourceIds.contentLayout;
      ConstraintLayout layoutBack = ViewBindings.findChildViewById(rootView, id);
      if (layoutBack == null) {
        break missingId;
      }

      id = ResourceIds.dateText;
      TextView dateText = ViewBindings.findChildViewById(rootView, id);
      if (dateText == null) {
        break missingId;
      }

      id = ResourceIds.bottomFrame;
      LinearLayout summaryLayout = ViewBindings.findChildViewById(rootView, id);
      if (summaryLayout == null) {
        break missingId;
      }

      id = ResourceIds.emptyStateView;
      DefaultEmptyStateView layoutState = ViewBindings.findChildViewById(rootView, id);
      if (layoutState == null) {
        break missingId;
      }

      // The three tab texts come from the titleText, amountText and balanceText ids, in that
      // order. A missing tab is reported under one of those names.
      id = ResourceIds.titleText;
      TextView layoutTabAll = ViewBindings.findChildViewById(rootView, id);
      if (layoutTabAll == null) {
        break missingId;
      }

      id = ResourceIds.amountText;
      TextView layoutTabTask = ViewBindings.findChildViewById(rootView, id);
      if (layoutTabTask == null) {
        break missingId;
      }

      id = ResourceIds.balanceText;
      TextView layoutTabSign = ViewBindings.findChildViewById(rootView, id);
      if (layoutTabSign == null) {
        break missingId;
      }

      id = ResourceIds.filterLayout;
      LinearLayout layoutFilter = ViewBindings.findChildViewById(rootView, id);
      if (layoutFilter == null) {
        break missingId;
      }

      id = ResourceIds.listContainer;
      ConstraintLayout listContainer = ViewBindings.findChildViewById(rootView, id);
      if (listContainer == null) {
        break missingId;
      }

      id = ResourceIds.refreshLayout;
      EmbeddedRefreshLoadLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = ResourceIds.recordRecyclerView;
      // rvRecords is found under the recordRecyclerView id.
      RecyclerView rvRecords = ViewBindings.findChildViewById(rootView, id);
      if (rvRecords == null) {
        break missingId;
      }

      id = ResourceIds.footerText;
      TextView footerText = ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      // The cast to ConstraintLayout is the one check not reported by id. A root of another type
      // throws a ClassCastException here, after all thirteen lookups have passed.
      return new FragmentPointIncomeRecordBinding((ConstraintLayout) rootView, layoutHeader,
          layoutBack, dateText, summaryLayout, layoutState, layoutTabAll, layoutTabTask,
          layoutTabSign, layoutFilter, listContainer, refreshLayout, rvRecords, footerText);
    }
    // getResourceName turns the numeric id into its full package, type and entry name for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
