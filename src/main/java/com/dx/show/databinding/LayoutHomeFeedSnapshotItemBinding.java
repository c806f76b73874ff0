/*
 * Binds the home feed snapshot item: a ConstraintLayout root with a content LinearLayout and a
 * footer view. Inflating LayoutIds2.layoutHomeFeedSnapshotItem hands the root to bind, which
 * resolves both children and returns a binding only when both exist.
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

public final class LayoutHomeFeedSnapshotItemBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final View footerView;

  public LayoutHomeFeedSnapshotItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout contentLayout, @NonNull View footerView) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.footerView = footerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutHomeFeedSnapshotItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attachment, so the root comes back detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutHomeFeedSnapshotItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied below rather than here, so the inflater returns the layout root. A
    // true flag requires a non-null parent.
    View root = inflater.inflate(LayoutIds2.layoutHomeFeedSnapshotItem, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutHomeFeedSnapshotItemBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its id.
    int id;
    missingId: {
      // The ids used are feedContentLayout and feedFooterView, not contentLayout and footerView,
      // even though the fields carry the shorter names.
      id = ResourceIds.feedContentLayout;
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = ResourceIds.feedFooterView;
      View footerView = ViewBindings.findChildViewById(rootView, id);
      if (footerView == null) {
        break missingId;
      }

      return new LayoutHomeFeedSnapshotItemBinding((ConstraintLayout) rootView, contentLayout,
          footerView);
    }
    // If the content layout is missing, the footer is never searched and id still names the
    // content layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
