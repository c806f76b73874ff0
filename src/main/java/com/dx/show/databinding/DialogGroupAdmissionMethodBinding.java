/*
 * Provides typed access to the group-admission-method dialog layout: a separator view, a title,
 * three option texts and a cancel text under a LinearLayout root. The inflate overloads create the
 * view tree and route it to bind. bind resolves the six children by resource ID and constructs the
 * holder only after every lookup succeeds. If any child is absent, bind throws a
 * NullPointerException naming the first absent ID in lookup order. Each constructed instance holds
 * only final view references.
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

public final class DialogGroupAdmissionMethodBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  /**
   * First lookup in bind; a missing separator is reported even if option texts are also missing.
   */
  @NonNull
  public final View separatorView;

  @NonNull
  public final TextView admissionFirstOptionText;

  @NonNull
  public final TextView cancelText;

  @NonNull
  public final TextView admissionSecondOptionText;

  @NonNull
  public final TextView admissionThirdOptionText;

  @NonNull
  public final TextView titleText;

  /**
   * Seven views in, seven final fields out; the constructor trusts its arguments, and only bind
   * proves each was found.
   */
  public DialogGroupAdmissionMethodBinding(@NonNull LinearLayout rootView,
      @NonNull View separatorView, @NonNull TextView admissionFirstOptionText,
      @NonNull TextView cancelText, @NonNull TextView admissionSecondOptionText,
      @NonNull TextView admissionThirdOptionText, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.separatorView = separatorView;
    this.admissionFirstOptionText = admissionFirstOptionText;
    this.cancelText = cancelText;
    this.admissionSecondOptionText = admissionSecondOptionText;
    this.admissionThirdOptionText = admissionThirdOptionText;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogGroupAdmissionMethodBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate with a null parent and attachToParent false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogGroupAdmissionMethodBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed at false, so parent only contributes layout params. Attaching is done
    // manually below, which requires a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(LayoutIds2.dialog_group_admission_method, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogGroupAdmissionMethodBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing ID is reported.
    int id;
    // Lookups run separator_view, admission_first_option_text, cancel_text, then the second and
    // third option texts, then title_text. The first null breaks out with id naming that view, so
    // if the third option and the title are both absent, admission_third_option_text is reported.
    missingId: {
      id = ResourceIds.separator_view;
      View separatorView = ViewBindings.findChildViewById(rootView, id);
      if (separatorView == null) {
        break missingId;
      }

      id = ResourceIds.admission_first_option_text;
      TextView admissionFirstOptionText = ViewBindings.findChildViewById(rootView, id);
      if (admissionFirstOptionText == null) {
        break missingId;
      }

      id = ResourceIds.cancel_text;
      TextView cancelText = ViewBindings.findChildViewById(rootView, id);
      if (cancelText == null) {
        break missingId;
      }

      id = ResourceIds.admission_second_option_text;
      TextView admissionSecondOptionText = ViewBindings.findChildViewById(rootView, id);
      if (admissionSecondOptionText == null) {
        break missingId;
      }

      id = ResourceIds.admission_third_option_text;
      TextView admissionThirdOptionText = ViewBindings.findChildViewById(rootView, id);
      if (admissionThirdOptionText == null) {
        break missingId;
      }

      id = ResourceIds.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The LinearLayout cast runs after all six lookups, so a wrong root type only shows up for
      // an otherwise complete layout.
      return new DialogGroupAdmissionMethodBinding((LinearLayout) rootView, separatorView,
          admissionFirstOptionText, cancelText, admissionSecondOptionText,
          admissionThirdOptionText, titleText);
    }
    // Reached only through a break; getResourceName turns id into a package:type/name string, and
    // an unknown id would instead throw Resources.NotFoundException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
