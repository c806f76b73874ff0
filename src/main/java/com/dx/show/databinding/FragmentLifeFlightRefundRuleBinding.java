/*
 * Builds typed references for the refund rule sheet's tree. inflate creates it, bind looks up its
 * seven IDs under the LinearLayout root, and the private constructor stores them in final fields.
 * ivClose is the only ImageView among them.
 */
package com.dx.show.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.dx.show.R;

/**
 * Typed references to the views of fragment_life_flight_refund_rule: the refund rule sheet: the area above it that closes it, its close button, the rules with their skeleton, and its bottom button.
 */
public final class FragmentLifeFlightRefundRuleBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as a plain View, so only View methods are available on it through this field.
   */
  @NonNull
  public final View viewRefundRuleDismissArea;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final NestedScrollView scrollRuleContent;

  @NonNull
  public final TextView tvRuleBody;

  /**
   * A FrameLayout separate from tvRuleBody, so the two can be shown or hidden independently.
   */
  @NonNull
  public final FrameLayout layoutRuleSnapshotLoading;

  @NonNull
  public final LinearLayout layoutRuleBottomBar;

  @NonNull
  public final TextView tvGotIt;

  private FragmentLifeFlightRefundRuleBinding(@NonNull LinearLayout rootView, @NonNull View viewRefundRuleDismissArea, @NonNull ImageView ivClose, @NonNull NestedScrollView scrollRuleContent, @NonNull TextView tvRuleBody, @NonNull FrameLayout layoutRuleSnapshotLoading, @NonNull LinearLayout layoutRuleBottomBar, @NonNull TextView tvGotIt) {
    this.rootView = rootView;
    this.viewRefundRuleDismissArea = viewRefundRuleDismissArea;
    this.ivClose = ivClose;
    this.scrollRuleContent = scrollRuleContent;
    this.tvRuleBody = tvRuleBody;
    this.layoutRuleSnapshotLoading = layoutRuleSnapshotLoading;
    this.layoutRuleBottomBar = layoutRuleBottomBar;
    this.tvGotIt = tvGotIt;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLifeFlightRefundRuleBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent gives no container layout params and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLifeFlightRefundRuleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false, so the parent only shapes layout params. addView below attaches and throws
    // NullPointerException if asked to attach to a null parent.
    View root = inflater.inflate(R.layout.fragment_life_flight_refund_rule, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLifeFlightRefundRuleBinding bind(@NonNull View rootView) {
    // The root cast runs first, then lookups in listed order; the first missing ID aborts binding.
    return new FragmentLifeFlightRefundRuleBinding((LinearLayout) rootView, find(rootView, R.id.view_refund_rule_dismiss_area), find(rootView, R.id.iv_close), find(rootView, R.id.scroll_rule_content), find(rootView, R.id.tv_rule_body), find(rootView, R.id.layout_rule_snapshot_loading), find(rootView, R.id.layout_rule_bottom_bar), find(rootView, R.id.tv_got_it));
  }

  private static <T extends View> T find(View rootView, int id) {
    // No type check here: T follows the constructor parameter, and a mismatch throws
    // ClassCastException at that call.
    T view = ViewBindings.findChildViewById(rootView, id);
    if (view == null) {
      // Every view is required; the message gives the ID's full resource name.
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
    return view;
  }
}
