/*
 * Holds typed references to the refund reason sheet: a LinearLayout content view and four reason
 * text views under a MotionLayout root. inflate creates the layout and bind resolves each child by
 * id, failing on the first one that is missing.
 */
package com.dx.show.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.dx.show.R;

/**
 * Typed references to the views of dialog_life_flight_refund_reason: the refund reason sheet: the four reasons a user gives.
 */
public final class DialogLifeFlightRefundReasonBinding implements ViewBinding {
  /**
   * The root is a MotionLayout, so bind's cast fails with ClassCastException on any other root
   * view type.
   */
  @NonNull
  private final MotionLayout rootView;

  @NonNull
  public final LinearLayout contentView;

  @NonNull
  public final TextView tvCancelTrip;

  @NonNull
  public final TextView tvChangeTime;

  @NonNull
  public final TextView tvChangeDestination;

  @NonNull
  public final TextView tvOther;

  /**
   * Private: bind is the only caller and supplies views it has already found.
   */
  private DialogLifeFlightRefundReasonBinding(@NonNull MotionLayout rootView, @NonNull LinearLayout contentView, @NonNull TextView tvCancelTrip, @NonNull TextView tvChangeTime, @NonNull TextView tvChangeDestination, @NonNull TextView tvOther) {
    this.rootView = rootView;
    this.contentView = contentView;
    this.tvCancelTrip = tvCancelTrip;
    this.tvChangeTime = tvChangeTime;
    this.tvChangeDestination = tvChangeDestination;
    this.tvOther = tvOther;
  }

  @Override
  @NonNull
  public MotionLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogLifeFlightRefundReasonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLifeFlightRefundReasonBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with parent but attachToRoot false gives the root layout params from parent
    // without adding it. The addView below does the attaching.
    View root = inflater.inflate(R.layout.dialog_life_flight_refund_reason, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLifeFlightRefundReasonBinding bind(@NonNull View rootView) {
    // Five lookups run in argument order, content_view first. If, say, tv_change_time and tv_other
    // are both absent, the exception names tv_change_time.
    return new DialogLifeFlightRefundReasonBinding((MotionLayout) rootView, find(rootView, R.id.content_view), find(rootView, R.id.tv_cancel_trip), find(rootView, R.id.tv_change_time), find(rootView, R.id.tv_change_destination), find(rootView, R.id.tv_other));
  }

  private static <T extends View> T find(View rootView, int id) {
    T view = ViewBindings.findChildViewById(rootView, id);
    if (view == null) {
      // Throwing here keeps the binding's @NonNull fields from ever holding null.
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
    return view;
  }
}
