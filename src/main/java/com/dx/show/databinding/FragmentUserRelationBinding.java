/*
 * Binds one inflated layout whose top view is a LinearLayout, giving typed access to its relation
 * list, header and footer frames, title and count texts, and the views around them. inflate builds
 * the tree from LayoutIds2.h2 and passes it to bind. bind searches the required children in a
 * fixed order and throws on the first one missing. contentLayout is the one view that is not
 * searched for: it is the root itself, so rootView and contentLayout refer to the same object.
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

public final class FragmentUserRelationBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ConstraintLayout rootConstraint;

  @NonNull
  public final ImageView arrowImage;

  /**
   * Because this is the same object as rootView, a change made through either field is seen
   * through the other.
   */
  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final DefaultEmptyStateView emptyStateView;

  @NonNull
  public final EmbeddedRefreshLoadLayout refreshLayout;

  @NonNull
  public final RecyclerView relationList;

  @NonNull
  public final FrameLayout headerLayout;

  @NonNull
  public final FrameLayout footerLayout;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView countText;

  @NonNull
  public final View dividerA;

  @NonNull
  public final View dividerB;

  public FragmentUserRelationBinding(@NonNull LinearLayout rootView,
      @NonNull ConstraintLayout rootConstraint, @NonNull ImageView arrowImage,
      @NonNull LinearLayout contentLayout, @NonNull DefaultEmptyStateView emptyStateView,
      @NonNull EmbeddedRefreshLoadLayout refreshLayout, @NonNull RecyclerView relationList,
      @NonNull FrameLayout headerLayout, @NonNull FrameLayout footerLayout,
      @NonNull TextView titleText, @NonNull TextView countText, @NonNull View dividerA,
      @NonNull View dividerB) {
    this.rootView = rootView;
    this.rootConstraint = rootConstraint;
    this.arrowImage = arrowImage;
    this.contentLayout = contentLayout;
    this.emptyStateView = emptyStateView;
    this.refreshLayout = refreshLayout;
    this.relationList = relationList;
    this.headerLayout = headerLayout;
    this.footerLayout = footerLayout;
    this.titleText = titleText;
    this.countText = countText;
    this.dividerA = dividerA;
    this.dividerB = dividerB;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUserRelationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUserRelationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false and attaching by hand means the returned root is always
    // the LinearLayout. As with the other overload, a true flag needs a non-null parent.
    View root = inflater.inflate(LayoutIds2.h2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentUserRelationBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // rootConstraint is found beneath the root rather than being the root, because
      // findChildViewById skips rootView itself.
      id = ResourceIds.O0;
      ConstraintLayout rootConstraint = ViewBindings.findChildViewById(rootView, id);
      if (rootConstraint == null) {
        break missingId;
      }

      id = ResourceIds.K3;
      ImageView arrowImage = ViewBindings.findChildViewById(rootView, id);
      if (arrowImage == null) {
        break missingId;
      }

      // This step needs no id and cannot yield null. A root that is not a LinearLayout fails here
      // with ClassCastException, before the remaining lookups run.
      LinearLayout contentLayout = (LinearLayout) rootView;

      id = ResourceIds.Lc;
      DefaultEmptyStateView emptyStateView = ViewBindings.findChildViewById(rootView, id);
      if (emptyStateView == null) {
        break missingId;
      }

      id = ResourceIds.Jg;
      EmbeddedRefreshLoadLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = ResourceIds.Zh;
      RecyclerView relationList = ViewBindings.findChildViewById(rootView, id);
      if (relationList == null) {
        break missingId;
      }

      id = ResourceIds.Lj;
      FrameLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = ResourceIds.Mj;
      FrameLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }

      id = ResourceIds.bt;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ResourceIds.ct;
      TextView countText = ViewBindings.findChildViewById(rootView, id);
      if (countText == null) {
        break missingId;
      }

      // Both dividers are plain View, so only their presence is checked, not their class.
      id = ResourceIds.nw;
      View dividerA = ViewBindings.findChildViewById(rootView, id);
      if (dividerA == null) {
        break missingId;
      }

      id = ResourceIds.ow;
      View dividerB = ViewBindings.findChildViewById(rootView, id);
      if (dividerB == null) {
        break missingId;
      }

      // Reached only after all eleven id lookups succeed; the same root cast used for
      // contentLayout is repeated for rootView.
      return new FragmentUserRelationBinding((LinearLayout) rootView, rootConstraint, arrowImage,
          contentLayout, emptyStateView, refreshLayout, relationList, headerLayout, footerLayout,
          titleText, countText, dividerA, dividerB);
    }
    // id holds the id of the lookup that returned null. A failing contentLayout cast never reaches
    // this point, since it throws on its own.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
