/*
 * Holds typed references to the refund and baggage rule dialog: six text views and one
 * LinearLayout container under a LinearLayout root. inflate builds the layout, optionally adds it
 * to a parent, and hands the root to bind, which looks up all seven children and throws on the
 * first absent one.
 */
package com.dx.show.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.dx.show.R;

/**
 * Typed references to the views of dialog_life_flight_refund_change_detail: the refund rule / baggage rule dialog.
 */
public final class DialogLifeFlightRefundChangeDetailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView layoutClose;

  @NonNull
  public final TextView tvRefundRuleContent;

  @NonNull
  public final LinearLayout layoutBaggageContent;

  @NonNull
  public final TextView tvBaggageContent;

  @NonNull
  public final TextView tvRefundContent;

  @NonNull
  public final TextView tvGotIt;

  /**
   * Reached only through bind, so each field is non-null.
   */
  private DialogLifeFlightRefundChangeDetailBinding(@NonNull LinearLayout rootView, @NonNull TextView tvTitle, @NonNull TextView layoutClose, @NonNull TextView tvRefundRuleContent, @NonNull LinearLayout layoutBaggageContent, @NonNull TextView tvBaggageContent, @NonNull TextView tvRefundContent, @NonNull TextView tvGotIt) {
    this.rootView = rootView;
    this.tvTitle = tvTitle;
    this.layoutClose = layoutClose;
    this.tvRefundRuleContent = tvRefundRuleContent;
    this.layoutBaggageContent = layoutBaggageContent;
    this.tvBaggageContent = tvBaggageContent;
    this.tvRefundContent = tvRefundContent;
    this.tvGotIt = tvGotIt;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogLifeFlightRefundChangeDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is neither given container layout params nor attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLifeFlightRefundChangeDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_life_flight_refund_change_detail, parent, false);
    // When attachToParent is true, parent must be non-null or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLifeFlightRefundChangeDetailBinding bind(@NonNull View rootView) {
    // Lookups run in argument order, tv_title first and tv_got_it last. The first id not found
    // aborts the call, so no partial binding is ever returned.
    return new DialogLifeFlightRefundChangeDetailBinding((LinearLayout) rootView, find(rootView, R.id.tv_title), find(rootView, R.id.layout_close), find(rootView, R.id.tv_refund_rule_content), find(rootView, R.id.layout_baggage_content), find(rootView, R.id.tv_baggage_content), find(rootView, R.id.tv_refund_content), find(rootView, R.id.tv_got_it));
  }

  private static <T extends View> T find(View rootView, int id) {
    // findChildViewById searches the views below rootView; a null result means the layout lacks
    // the id.
    T view = ViewBindings.findChildViewById(rootView, id);
    if (view == null) {
      // getResourceName turns the numeric id into its resource name, so the message names the
      // view.
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
    return view;
  }
}
