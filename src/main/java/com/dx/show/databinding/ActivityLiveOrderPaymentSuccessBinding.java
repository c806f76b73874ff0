/*
 * Wraps an inflated payment-result view tree, whose root must be a LinearLayout, in typed
 * references to a nested toolbar binding and four text views. Either inflate overload builds the
 * tree and hands its root to bind. bind looks up each required child once and stops at the first
 * one it cannot find, throwing with that view's resource name. After construction the final fields
 * never change, so callers read views straight from them with no further lookups.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ActivityLiveOrderPaymentSuccessBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView amountText;

  @NonNull
  public final TextView orderNoText;

  @NonNull
  public final TextView payTypeText;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final LayoutLiveOrderToolbarBinding toolbar;

  public ActivityLiveOrderPaymentSuccessBinding(@NonNull LinearLayout rootView,
      @NonNull LayoutLiveOrderToolbarBinding toolbar, @NonNull TextView amountText,
      @NonNull TextView orderNoText, @NonNull TextView payTypeText, @NonNull TextView statusText) {
    this.rootView = rootView;
    this.amountText = amountText;
    this.orderNoText = orderNoText;
    this.payTypeText = payTypeText;
    this.statusText = statusText;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLiveOrderPaymentSuccessBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLiveOrderPaymentSuccessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attachToRoot false lets the inflater build layout params from the
    // parent without adding the view. Attaching then happens by hand only when asked, and a true
    // flag with a null parent fails at addView.
    View root = inflater.inflate(LayoutIds2.h, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLiveOrderPaymentSuccessBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores the id before searching, so breaking out of this block leaves id naming the
    // first view not found, and all later lookups are skipped.
    missingId: {
      id = ResourceIds.Yj;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // The found child is wrapped in the included layout's own binding object rather than kept as
      // a bare view.
      LayoutLiveOrderToolbarBinding binding_toolbar = LayoutLiveOrderToolbarBinding.bind(toolbar);

      id = ResourceIds.Np;
      TextView amountText = ViewBindings.findChildViewById(rootView, id);
      if (amountText == null) {
        break missingId;
      }

      id = ResourceIds.Pp;
      TextView orderNoText = ViewBindings.findChildViewById(rootView, id);
      if (orderNoText == null) {
        break missingId;
      }

      id = ResourceIds.aq;
      TextView payTypeText = ViewBindings.findChildViewById(rootView, id);
      if (payTypeText == null) {
        break missingId;
      }

      id = ResourceIds.kq;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout, even after every
      // child was found.
      return new ActivityLiveOrderPaymentSuccessBinding((LinearLayout) rootView, binding_toolbar,
          amountText, orderNoText, payTypeText, statusText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
