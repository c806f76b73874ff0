/*
 * Gives typed access to the profile gender dialog: a LinearLayout root with a divider, male and
 * female options and a cancel text. The inflate overloads inflate the layout and call bind. bind
 * resolves the four children by ID in order and throws with the missing ID's name if any lookup
 * fails. The binding only holds the views; it attaches no listeners and sets no text.
 */
package com.dx.show.databinding;

import app.resources.ResourceIds;
import app.resources.LayoutIds2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class DialogMineProfileGenderBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  /**
   * Typed as plain View because bind fetches it as a View, so any widget with this ID satisfies
   * the lookup.
   */
  @NonNull
  public final View optionDivider;

  @NonNull
  public final TextView maleOption;

  @NonNull
  public final TextView femaleOption;

  @NonNull
  public final TextView cancelText;

  public DialogMineProfileGenderBinding(@NonNull LinearLayout rootView,
      @NonNull View optionDivider, @NonNull TextView maleOption, @NonNull TextView femaleOption,
      @NonNull TextView cancelText) {
    this.rootView = rootView;
    this.optionDivider = optionDivider;
    this.maleOption = maleOption;
    this.femaleOption = femaleOption;
    this.cancelText = cancelText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogMineProfileGenderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogMineProfileGenderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so root is the layout's own root; a requested
    // attachment is done by addView below.
    View root = inflater.inflate(LayoutIds2.dialog_mine_profile_gender, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogMineProfileGenderBinding bind(@NonNull View rootView) {
    // Holds the ID being looked up, so that the error after the block can report it.
    int id;
    missingId: {
      id = ResourceIds.option_divider;
      View optionDivider = ViewBindings.findChildViewById(rootView, id);
      if (optionDivider == null) {
        break missingId;
      }

      id = ResourceIds.male_option;
      TextView maleOption = ViewBindings.findChildViewById(rootView, id);
      if (maleOption == null) {
        break missingId;
      }

      id = ResourceIds.female_option;
      TextView femaleOption = ViewBindings.findChildViewById(rootView, id);
      if (femaleOption == null) {
        break missingId;
      }

      id = ResourceIds.cancel_text;
      TextView cancelText = ViewBindings.findChildViewById(rootView, id);
      if (cancelText == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout; another type fails with
      // ClassCastException.
      return new DialogMineProfileGenderBinding((LinearLayout) rootView, optionDivider, maleOption,
          femaleOption, cancelText);
    }
    // For example, if female_option is absent, the earlier lookups succeed and the message carries
    // the resource name of female_option.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
