/*
 * Binds the error screen layout: inflate builds the view tree from LayoutIds.activityError and
 * hands it to bind, which finds the one required button under the root and wraps both in a holder
 * with final fields. A missing button ends in a NullPointerException naming its resource, and a
 * root that is not a LinearLayout fails the cast.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ActivityErrorBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final Button errorButton;

  public ActivityErrorBinding(@NonNull LinearLayout rootView, @NonNull Button errorButton) {
    this.rootView = rootView;
    this.errorButton = errorButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityErrorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityErrorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater size the root with the parent's layout params
    // without adding it. Adding is left to the next step, so attachToParent true needs a non-null
    // parent.
    View root = inflater.inflate(LayoutIds.activityError, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityErrorBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    missingId: {
      id = ResourceIds.errorButton;
      Button errorButton = ViewBindings.findChildViewById(rootView, id);
      if (errorButton == null) {
        break missingId;
      }

      return new ActivityErrorBinding((LinearLayout) rootView, errorButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
