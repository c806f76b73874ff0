/*
 * Binds the friend moments post snapshot item: a ConstraintLayout root holding a LinearLayout
 * content area and three plain View slots for header, body and footer. Both inflate overloads feed
 * LayoutIds2.layoutFriendMomentsPostSnapshotItem into bind. bind finds the four children by id and
 * returns a binding only if all are present. The header, body and footer fields are typed as View,
 * so no subtype is required of them.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class LayoutFriendMomentsPostSnapshotItemBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final View headerView;

  @NonNull
  public final View bodyView;

  @NonNull
  public final View footerView;

  public LayoutFriendMomentsPostSnapshotItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout contentLayout, @NonNull View headerView, @NonNull View bodyView,
      @NonNull View footerView) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.headerView = headerView;
    this.bodyView = bodyView;
    this.footerView = footerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutFriendMomentsPostSnapshotItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutFriendMomentsPostSnapshotItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attach is false gives the root layout params from the parent without
    // joining it. Joining happens below, only when attachToParent is true.
    View root = inflater.inflate(LayoutIds2.layoutFriendMomentsPostSnapshotItem, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutFriendMomentsPostSnapshotItemBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its id.
    int id;
    missingId: {
      // contentLayout is searched first; if it is missing, the header, body and footer are never
      // looked up.
      id = ResourceIds.contentLayout;
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = ResourceIds.headerView;
      View headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      id = ResourceIds.bodyView;
      View bodyView = ViewBindings.findChildViewById(rootView, id);
      if (bodyView == null) {
        break missingId;
      }

      id = ResourceIds.footerView;
      View footerView = ViewBindings.findChildViewById(rootView, id);
      if (footerView == null) {
        break missingId;
      }

      // The cast throws ClassCastException unless the root is a ConstraintLayout.
      return new LayoutFriendMomentsPostSnapshotItemBinding((ConstraintLayout) rootView,
          contentLayout, headerView, bodyView, footerView);
    }
    // id holds whichever of the four ids failed, and the exception carries its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
