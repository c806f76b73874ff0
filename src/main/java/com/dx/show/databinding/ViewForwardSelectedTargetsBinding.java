/*
 * Binds a LinearLayout-rooted layout holding a RecyclerView and two TextViews, so callers get
 * typed fields instead of repeated id lookups. Inflation goes through bind, which resolves the
 * three children in a fixed order. It either returns a fully populated binding or throws for the
 * first child it cannot find.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ViewForwardSelectedTargetsBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final RecyclerView targetList;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView confirmText;

  public ViewForwardSelectedTargetsBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView targetList, @NonNull TextView titleText,
      @NonNull TextView confirmText) {
    this.rootView = rootView;
    this.targetList = targetList;
    this.titleText = titleText;
    this.confirmText = confirmText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewForwardSelectedTargetsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewForwardSelectedTargetsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only so that the layout params match it. The view is added by hand
    // below, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(LayoutIds2.view_forward_selected_targets, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewForwardSelectedTargetsBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id for the error below.
    int id;
    missingId: {
      // id is set before each lookup so that a break leaves it naming the view that failed. If
      // both targetList and titleText are absent, only targetList is reported.
      id = ResourceIds.targetList;
      RecyclerView targetList = ViewBindings.findChildViewById(rootView, id);
      if (targetList == null) {
        break missingId;
      }

      id = ResourceIds.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ResourceIds.confirmText;
      TextView confirmText = ViewBindings.findChildViewById(rootView, id);
      if (confirmText == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout, even when all
      // children were found.
      return new ViewForwardSelectedTargetsBinding((LinearLayout) rootView, targetList, titleText,
          confirmText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
