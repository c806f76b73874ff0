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
 * Typed handles to the views of the point income record layout. All fields are final and assigned
 * only by the constructor.
 */
public final class FragmentPointIncomeRecordBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout topFrame;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final TextView dateText;

  @NonNull
  public final LinearLayout summaryLayout;

  @NonNull
  public final DefaultEmptyStateView emptyStateView;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView amountText;

  @NonNull
  public final TextView balanceText;

  @NonNull
  public final LinearLayout filterLayout;

  @NonNull
  public final ConstraintLayout listContainer;

  @NonNull
  public final EmbeddedRefreshLoadLayout refreshLayout;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView footerText;

  /**
   * Parameter order must match the bind call below. Views are not checked for null here.
   */
  public FragmentPointIncomeRecordBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout topFrame, @NonNull ConstraintLayout contentLayout,
      @NonNull TextView dateText, @NonNull LinearLayout summaryLayout,
      @NonNull DefaultEmptyStateView emptyStateView, @NonNull TextView titleText,
      @NonNull TextView amountText, @NonNull TextView balanceText,
      @NonNull LinearLayout filterLayout, @NonNull ConstraintLayout listContainer,
      @NonNull EmbeddedRefreshLoadLayout refreshLayout, @NonNull RecyclerView recyclerView,
      @NonNull TextView footerText) {
    this.rootView = rootView;
    this.topFrame = topFrame;
    this.contentLayout = contentLayout;
    this.dateText = dateText;
    this.summaryLayout = summaryLayout;
    this.emptyStateView = emptyStateView;
    this.titleText = titleText;
    this.amountText = amountText;
    this.balanceText = balanceText;
    this.filterLayout = filterLayout;
    this.listContainer = listContainer;
    this.refreshLayout = refreshLayout;
    this.recyclerView = recyclerView;
    this.footerText = footerText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPointIncomeRecordBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPointIncomeRecordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so bind receives the layout root, not the parent. Passing parent
    // still gives the root matching layout params.
    View root = inflater.inflate(LayoutIds2.fragmentPointIncomeRecord, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, or this throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPointIncomeRecordBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // Each lookup must succeed before the next runs. The first missing id ends the block and is
    // the only one reported.
    missingId: {
      id = ResourceIds.topFrame;
      FrameLayout topFrame = ViewBindings.findChildViewById(rootView, id);
      if (topFrame == null) {
        break missingId;
      }

      id = ResourceIds.contentLayout;
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = ResourceIds.dateText;
      // The result is cast to the declared type. A view of another type under this id throws
      // ClassCastException, not the missing-view message.
      TextView dateText = ViewBindings.findChildViewById(rootView, id);
      if (dateText == null) {
        break missingId;
      }

      id = ResourceIds.bottomFrame;
      // summaryLayout is found under the bottomFrame id, so that id must stay on a LinearLayout in
      // this layout.
      LinearLayout summaryLayout = ViewBindings.findChildViewById(rootView, id);
      if (summaryLayout == null) {
        break missingId;
      }

      id = ResourceIds.emptyStateView;
      DefaultEmptyStateView emptyStateView = ViewBindings.findChildViewById(rootView, id);
      if (emptyStateView == null) {
        break missingId;
      }

      id = ResourceIds.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ResourceIds.amountText;
      TextView amountText = ViewBindings.findChildViewById(rootView, id);
      if (amountText == null) {
        break missingId;
      }

      id = ResourceIds.balanceText;
      TextView balanceText = ViewBindings.findChildViewById(rootView, id);
      if (balanceText == null) {
        break missingId;
      }

      id = ResourceIds.filterLayout;
      LinearLayout filterLayout = ViewBindings.findChildViewById(rootView, id);
      if (filterLayout == null) {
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
      // recyclerView is found under the recordRecyclerView id.
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = ResourceIds.footerText;
      TextView footerText = ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      return new FragmentPointIncomeRecordBinding((ConstraintLayout) rootView, topFrame,
          contentLayout, dateText, summaryLayout, emptyStateView, titleText, amountText,
          balanceText, filterLayout, listContainer, refreshLayout, recyclerView, footerText);
    }
    // getResourceName throws Resources.NotFoundException if the id is not a known resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
