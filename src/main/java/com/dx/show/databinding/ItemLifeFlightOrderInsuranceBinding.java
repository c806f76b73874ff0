/*
 * Holds the name TextView and selection CheckBox of one insurance product row from
 * item_life_flight_order_insurance, either inflated here or bound to an existing root. The inflate
 * overloads delegate to bind, which throws when a required child can't be found.
 */
package com.dx.show.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.dx.show.R;

/**
 * Typed references to the views of item_life_flight_order_insurance: one insurance product with its check box.
 */
public final class ItemLifeFlightOrderInsuranceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvInsuranceName;

  @NonNull
  public final CheckBox cbSelected;

  /**
   * Only bind creates instances, and only after every lookup has succeeded, so no field is ever
   * null.
   */
  private ItemLifeFlightOrderInsuranceBinding(@NonNull LinearLayout rootView, @NonNull TextView tvInsuranceName, @NonNull CheckBox cbSelected) {
    this.rootView = rootView;
    this.tvInsuranceName = tvInsuranceName;
    this.cbSelected = cbSelected;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLifeFlightOrderInsuranceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLifeFlightOrderInsuranceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with the parent but without attaching gives the root the parent's layout params.
    // addView then runs only when attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.item_life_flight_order_insurance, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLifeFlightOrderInsuranceBinding bind(@NonNull View rootView) {
    return new ItemLifeFlightOrderInsuranceBinding((LinearLayout) rootView, find(rootView, R.id.tv_insurance_name), find(rootView, R.id.cb_selected));
  }

  private static <T extends View> T find(View rootView, int id) {
    // T is inferred from the caller, so a child of a different type than declared surfaces as
    // ClassCastException where bind passes the result on, not here.
    T view = ViewBindings.findChildViewById(rootView, id);
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
    return view;
  }
}
