/*
 * Holds typed references to the agreement dialog's three text views under a LinearLayout root.
 * inflate builds the layout and passes it to bind, which resolves each child by id and throws if
 * any is absent, so every field is non-null once an instance exists.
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
 * Typed references to the views of dialog_life_flight_order_agreement: the booking agreement dialog.
 */
public final class DialogLifeFlightOrderAgreementBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView layoutClose;

  @NonNull
  public final TextView tvAgreement;

  @NonNull
  public final TextView tvAgreeContinue;

  /**
   * Private: instances come only from bind, after all three lookups succeeded.
   */
  private DialogLifeFlightOrderAgreementBinding(@NonNull LinearLayout rootView, @NonNull TextView layoutClose, @NonNull TextView tvAgreement, @NonNull TextView tvAgreeContinue) {
    this.rootView = rootView;
    this.layoutClose = layoutClose;
    this.tvAgreement = tvAgreement;
    this.tvAgreeContinue = tvAgreeContinue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogLifeFlightOrderAgreementBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLifeFlightOrderAgreementBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, so the parent only supplies layout params. Attaching is done by addView
    // below, which requires a non-null parent.
    View root = inflater.inflate(R.layout.dialog_life_flight_order_agreement, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLifeFlightOrderAgreementBinding bind(@NonNull View rootView) {
    // Java evaluates the find calls left to right, so if both tv_agreement and tv_agree_continue
    // are absent, the error names tv_agreement. The cast throws ClassCastException if the root is
    // not a LinearLayout.
    return new DialogLifeFlightOrderAgreementBinding((LinearLayout) rootView, find(rootView, R.id.layout_close), find(rootView, R.id.tv_agreement), find(rootView, R.id.tv_agree_continue));
  }

  private static <T extends View> T find(View rootView, int id) {
    T view = ViewBindings.findChildViewById(rootView, id);
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
    return view;
  }
}
