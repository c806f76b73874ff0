/*
 * Holds typed references to the views of the layout at LayoutIds2.n, whose root is a
 * ConstraintLayout. inflate builds the tree and passes its root to bind, which looks up eleven
 * child views in a fixed order. All of them are required, so the first one missing ends the bind
 * with a NullPointerException naming its id. There are no optional fields or nested bindings, and
 * no field other than rootView is the root itself.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ActivityPaymentBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final CheckBox agreeCheckBox;

  @NonNull
  public final CheckBox autoRenewCheckBox;

  /**
   * Declared as a plain View, so any view class under this id is accepted without a cast.
   */
  @NonNull
  public final View dividerView;

  @NonNull
  public final LinearLayout priceLayout;

  @NonNull
  public final LinearLayout methodLayout;

  @NonNull
  public final LinearLayout couponLayout;

  @NonNull
  public final LinearLayout summaryLayout;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final TextView totalText;

  @NonNull
  public final TextView priceText;

  @NonNull
  public final TextView descriptionText;

  public ActivityPaymentBinding(@NonNull ConstraintLayout rootView,
      @NonNull CheckBox agreeCheckBox, @NonNull CheckBox autoRenewCheckBox,
      @NonNull View dividerView, @NonNull LinearLayout priceLayout,
      @NonNull LinearLayout methodLayout, @NonNull LinearLayout couponLayout,
      @NonNull LinearLayout summaryLayout, @NonNull NestedScrollView scrollView,
      @NonNull TextView totalText, @NonNull TextView priceText,
      @NonNull TextView descriptionText) {
    this.rootView = rootView;
    this.agreeCheckBox = agreeCheckBox;
    this.autoRenewCheckBox = autoRenewCheckBox;
    this.dividerView = dividerView;
    this.priceLayout = priceLayout;
    this.methodLayout = methodLayout;
    this.couponLayout = couponLayout;
    this.summaryLayout = summaryLayout;
    this.scrollView = scrollView;
    this.totalText = totalText;
    this.priceText = priceText;
    this.descriptionText = descriptionText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPaymentBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root stays detached and gets no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPaymentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater make layout params for that parent without
    // attaching; attaching happens next only if requested.
    View root = inflater.inflate(LayoutIds2.n, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, or this throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPaymentBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      // Each step sets id before it looks up the view, so after a break id belongs to the first
      // null view in this order; for example, if q0 and F0 are found but H1 is not, the message
      // names H1.
      id = ResourceIds.q0;
      // The cast to CheckBox happens at this assignment, so a view of another class under this id
      // throws ClassCastException instead of breaking out.
      CheckBox agreeCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (agreeCheckBox == null) {
        break missingId;
      }

      id = ResourceIds.F0;
      CheckBox autoRenewCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (autoRenewCheckBox == null) {
        break missingId;
      }

      id = ResourceIds.H1;
      View dividerView = ViewBindings.findChildViewById(rootView, id);
      if (dividerView == null) {
        break missingId;
      }

      id = ResourceIds.a7;
      LinearLayout priceLayout = ViewBindings.findChildViewById(rootView, id);
      if (priceLayout == null) {
        break missingId;
      }

      id = ResourceIds.eb;
      LinearLayout methodLayout = ViewBindings.findChildViewById(rootView, id);
      if (methodLayout == null) {
        break missingId;
      }

      id = ResourceIds.Hb;
      LinearLayout couponLayout = ViewBindings.findChildViewById(rootView, id);
      if (couponLayout == null) {
        break missingId;
      }

      id = ResourceIds.Md;
      LinearLayout summaryLayout = ViewBindings.findChildViewById(rootView, id);
      if (summaryLayout == null) {
        break missingId;
      }

      id = ResourceIds.ti;
      // This uses the same ResourceIds value, ti, as the scroll view lookup in
      // ActivityLoginBinding; each lookup searches only under its own rootView.
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = ResourceIds.Pl;
      TextView totalText = ViewBindings.findChildViewById(rootView, id);
      if (totalText == null) {
        break missingId;
      }

      id = ResourceIds.nr;
      TextView priceText = ViewBindings.findChildViewById(rootView, id);
      if (priceText == null) {
        break missingId;
      }

      id = ResourceIds.or;
      TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a ConstraintLayout; every child has already
      // been found by this point.
      return new ActivityPaymentBinding((ConstraintLayout) rootView, agreeCheckBox,
          autoRenewCheckBox, dividerView, priceLayout, methodLayout, couponLayout, summaryLayout,
          scrollView, totalText, priceText, descriptionText);
    }
    // getResourceName turns the held id into its readable name for the message; it throws
    // Resources.NotFoundException if these resources do not know the id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
