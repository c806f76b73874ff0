/*
 * Binds one passenger row of the flight order form: a selection CheckBox, TextViews for the name,
 * id type and id number, and the edit control. Instances come only from bind, reached directly or
 * through either inflate overload, and every child is required.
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
 * Typed references to the views of item_life_flight_order_passenger: one passenger row with its check box and edit button.
 */
public final class ItemLifeFlightOrderPassengerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox cbSelected;

  @NonNull
  public final TextView tvPassengerName;

  @NonNull
  public final TextView tvIdType;

  @NonNull
  public final TextView tvIdCard;

  /**
   * This is typed TextView, not ImageView, despite its prefix; the cast in bind depends on the
   * layout declaring a TextView here.
   */
  @NonNull
  public final TextView ivEditPassenger;

  private ItemLifeFlightOrderPassengerBinding(@NonNull LinearLayout rootView, @NonNull CheckBox cbSelected, @NonNull TextView tvPassengerName, @NonNull TextView tvIdType, @NonNull TextView tvIdCard, @NonNull TextView ivEditPassenger) {
    this.rootView = rootView;
    this.cbSelected = cbSelected;
    this.tvPassengerName = tvPassengerName;
    this.tvIdType = tvIdType;
    this.tvIdCard = tvIdCard;
    this.ivEditPassenger = ivEditPassenger;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLifeFlightOrderPassengerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLifeFlightOrderPassengerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is separate from inflation: the parent only supplies layout params here. addView
    // runs when attachToParent is true, and a null parent then throws.
    View root = inflater.inflate(R.layout.item_life_flight_order_passenger, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLifeFlightOrderPassengerBinding bind(@NonNull View rootView) {
    // The root must be a LinearLayout. Five lookups follow, and the first missing id stops
    // construction with a NullPointerException naming that resource.
    return new ItemLifeFlightOrderPassengerBinding((LinearLayout) rootView, find(rootView, R.id.cb_selected), find(rootView, R.id.tv_passenger_name), find(rootView, R.id.tv_id_type), find(rootView, R.id.tv_id_card), find(rootView, R.id.iv_edit_passenger));
  }

  private static <T extends View> T find(View rootView, int id) {
    T view = ViewBindings.findChildViewById(rootView, id);
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
    return view;
  }
}
