/*
 * Builds typed references for the passenger form's tree. inflate creates it and passes the root to
 * bind, which checks every ID and gives the views to the private constructor. Fields are final and
 * non-null, so each binding stays tied to the tree it was found in. The form holds two separate
 * save views, tvSavePassenger and tvSavePassengerInCard, bound from different IDs.
 */
package com.dx.show.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.dx.show.R;

/**
 * Typed references to the views of fragment_life_flight_passenger_form: the passenger add/edit form.
 */
public final class FragmentLifeFlightPassengerFormBinding implements ViewBinding {
  /**
   * Private; returned by getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout layoutHeader;

  @NonNull
  public final TextView layoutBack;

  @NonNull
  public final TextView tvPageTitle;

  @NonNull
  public final TextView tvDeletePassenger;

  @NonNull
  public final TextView tvSavePassenger;

  @NonNull
  public final ScrollView scrollContent;

  @NonNull
  public final LinearLayout cardPassengerInfo;

  @NonNull
  public final TextView tvFormTitle;

  @NonNull
  public final LinearLayout rowIdType;

  @NonNull
  public final TextView tvIdType;

  /**
   * etName, etIdCard and etPhone are typed as EditText, so bind throws ClassCastException if the
   * layout puts a non-EditText under any of these IDs.
   */
  @NonNull
  public final EditText etName;

  @NonNull
  public final EditText etIdCard;

  /**
   * Dividers are plain Views with their own IDs, separate from the rows and groups, so each can be
   * changed on its own.
   */
  @NonNull
  public final View dividerPassengerType;

  /**
   * rgPassengerType and rgGender are RadioGroups; their individual buttons get no fields, so they
   * are reached through the groups.
   */
  @NonNull
  public final RadioGroup rgPassengerType;

  @NonNull
  public final View dividerGender;

  @NonNull
  public final LinearLayout rowGender;

  @NonNull
  public final RadioGroup rgGender;

  @NonNull
  public final View dividerPassengerPhone;

  @NonNull
  public final LinearLayout rowPassengerPhone;

  @NonNull
  public final EditText etPhone;

  @NonNull
  public final TextView tvSavePassengerInCard;

  private FragmentLifeFlightPassengerFormBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout layoutHeader, @NonNull TextView layoutBack, @NonNull TextView tvPageTitle, @NonNull TextView tvDeletePassenger, @NonNull TextView tvSavePassenger, @NonNull ScrollView scrollContent, @NonNull LinearLayout cardPassengerInfo, @NonNull TextView tvFormTitle, @NonNull LinearLayout rowIdType, @NonNull TextView tvIdType, @NonNull EditText etName, @NonNull EditText etIdCard, @NonNull View dividerPassengerType, @NonNull RadioGroup rgPassengerType, @NonNull View dividerGender, @NonNull LinearLayout rowGender, @NonNull RadioGroup rgGender, @NonNull View dividerPassengerPhone, @NonNull LinearLayout rowPassengerPhone, @NonNull EditText etPhone, @NonNull TextView tvSavePassengerInCard) {
    this.rootView = rootView;
    this.layoutHeader = layoutHeader;
    this.layoutBack = layoutBack;
    this.tvPageTitle = tvPageTitle;
    this.tvDeletePassenger = tvDeletePassenger;
    this.tvSavePassenger = tvSavePassenger;
    this.scrollContent = scrollContent;
    this.cardPassengerInfo = cardPassengerInfo;
    this.tvFormTitle = tvFormTitle;
    this.rowIdType = rowIdType;
    this.tvIdType = tvIdType;
    this.etName = etName;
    this.etIdCard = etIdCard;
    this.dividerPassengerType = dividerPassengerType;
    this.rgPassengerType = rgPassengerType;
    this.dividerGender = dividerGender;
    this.rowGender = rowGender;
    this.rgGender = rgGender;
    this.dividerPassengerPhone = dividerPassengerPhone;
    this.rowPassengerPhone = rowPassengerPhone;
    this.etPhone = etPhone;
    this.tvSavePassengerInCard = tvSavePassengerInCard;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLifeFlightPassengerFormBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent leaves the root unattached and without layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLifeFlightPassengerFormBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so the parent only shapes layout params. addView below
    // does the attaching and throws NullPointerException when attachToParent is true and parent is
    // null.
    View root = inflater.inflate(R.layout.fragment_life_flight_passenger_form, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLifeFlightPassengerFormBinding bind(@NonNull View rootView) {
    // The LinearLayout cast runs first, then the twenty-one lookups in listed order; the first
    // missing ID stops the rest.
    return new FragmentLifeFlightPassengerFormBinding((LinearLayout) rootView, find(rootView, R.id.layout_header), find(rootView, R.id.layout_back), find(rootView, R.id.tv_page_title), find(rootView, R.id.tv_delete_passenger), find(rootView, R.id.tv_save_passenger), find(rootView, R.id.scroll_content), find(rootView, R.id.card_passenger_info), find(rootView, R.id.tv_form_title), find(rootView, R.id.row_id_type), find(rootView, R.id.tv_id_type), find(rootView, R.id.et_name), find(rootView, R.id.et_id_card), find(rootView, R.id.divider_passenger_type), find(rootView, R.id.rg_passenger_type), find(rootView, R.id.divider_gender), find(rootView, R.id.row_gender), find(rootView, R.id.rg_gender), find(rootView, R.id.divider_passenger_phone), find(rootView, R.id.row_passenger_phone), find(rootView, R.id.et_phone), find(rootView, R.id.tv_save_passenger_in_card));
  }

  private static <T extends View> T find(View rootView, int id) {
    // T is inferred from the constructor parameter, and the real class check happens at that call
    // in bind.
    T view = ViewBindings.findChildViewById(rootView, id);
    if (view == null) {
      // Every field is required, so an absent view throws with the full resource name instead of
      // leaving null.
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
    return view;
  }
}
