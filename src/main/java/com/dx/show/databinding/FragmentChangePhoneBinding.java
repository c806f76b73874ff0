/*
 * Binds the change-phone layout under a LinearLayout root: inflate creates the views from the
 * layout resource and hands the root to bind, which resolves twelve required descendants in a
 * fixed order. They are a country-code picker, a separator, three EditText inputs, a clear button,
 * three section containers, a NestedScrollView and two TextViews. A binding is built only when
 * every lookup succeeds; otherwise the first absent id stops the lookup and is reported by
 * resource name in a NullPointerException.
 */
package com.dx.show.databinding;

import app.resources.ResourceIds;
import app.resources.LayoutIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.hbb20.CountryCodePicker;

public final class FragmentChangePhoneBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final CountryCodePicker countryCodePicker;

  @NonNull
  public final View separator;

  @NonNull
  public final EditText phoneNumberInput;

  @NonNull
  public final EditText verificationInput;

  @NonNull
  public final EditText codeInput;

  @NonNull
  public final ImageView clearButton;

  @NonNull
  public final FrameLayout firstSection;

  @NonNull
  public final LinearLayout secondSection;

  @NonNull
  public final LinearLayout thirdSection;

  @NonNull
  public final NestedScrollView scrollContainer;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView subtitleText;

  public FragmentChangePhoneBinding(@NonNull LinearLayout rootView,
      @NonNull CountryCodePicker countryCodePicker, @NonNull View separator,
      @NonNull EditText phoneNumberInput, @NonNull EditText verificationInput,
      @NonNull EditText codeInput, @NonNull ImageView clearButton,
      @NonNull FrameLayout firstSection, @NonNull LinearLayout secondSection,
      @NonNull LinearLayout thirdSection, @NonNull NestedScrollView scrollContainer,
      @NonNull TextView titleText, @NonNull TextView subtitleText) {
    this.rootView = rootView;
    this.countryCodePicker = countryCodePicker;
    this.separator = separator;
    this.phoneNumberInput = phoneNumberInput;
    this.verificationInput = verificationInput;
    this.codeInput = codeInput;
    this.clearButton = clearButton;
    this.firstSection = firstSection;
    this.secondSection = secondSection;
    this.thirdSection = thirdSection;
    this.scrollContainer = scrollContainer;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentChangePhoneBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentChangePhoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the parent supply layout params; the view joins
    // the parent only through addView, so parent must be non-null when attachToParent is true.
    View root = inflater.inflate(LayoutIds.fragment_change_phone, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentChangePhoneBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing id is reported.
    int id;
    // Each failed lookup jumps out of this block with id set to the id just tried, so only the
    // first missing view is named even when several are absent.
    missingId: {
      id = ResourceIds.country_code_picker;
      // The lookup's generic result is cast on assignment, so a view under this id that is not a
      // CountryCodePicker throws ClassCastException rather than failing the null check.
      CountryCodePicker countryCodePicker = ViewBindings.findChildViewById(rootView, id);
      if (countryCodePicker == null) {
        break missingId;
      }

      id = ResourceIds.separator;
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      id = ResourceIds.phone_number_input;
      EditText phoneNumberInput = ViewBindings.findChildViewById(rootView, id);
      if (phoneNumberInput == null) {
        break missingId;
      }

      id = ResourceIds.verification_input;
      EditText verificationInput = ViewBindings.findChildViewById(rootView, id);
      if (verificationInput == null) {
        break missingId;
      }

      id = ResourceIds.code_input;
      EditText codeInput = ViewBindings.findChildViewById(rootView, id);
      if (codeInput == null) {
        break missingId;
      }

      id = ResourceIds.clear_button;
      ImageView clearButton = ViewBindings.findChildViewById(rootView, id);
      if (clearButton == null) {
        break missingId;
      }

      // The first section is bound through the empty_layout id and must be a FrameLayout here,
      // while the blocked-users and choose-friends bindings read that id as a LinearLayout; each
      // binding checks only its own layout.
      id = ResourceIds.empty_layout;
      FrameLayout firstSection = ViewBindings.findChildViewById(rootView, id);
      if (firstSection == null) {
        break missingId;
      }

      // The second section is likewise bound through the loading_layout id, which the other
      // bindings also use.
      id = ResourceIds.loading_layout;
      LinearLayout secondSection = ViewBindings.findChildViewById(rootView, id);
      if (secondSection == null) {
        break missingId;
      }

      id = ResourceIds.form_section;
      LinearLayout thirdSection = ViewBindings.findChildViewById(rootView, id);
      if (thirdSection == null) {
        break missingId;
      }

      id = ResourceIds.scroll_container;
      NestedScrollView scrollContainer = ViewBindings.findChildViewById(rootView, id);
      if (scrollContainer == null) {
        break missingId;
      }

      id = ResourceIds.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ResourceIds.subtitle_text;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      // The root is cast rather than looked up, since lookups search only descendants; a root that
      // is not a LinearLayout throws ClassCastException here, after all twelve lookups have
      // passed.
      return new FragmentChangePhoneBinding((LinearLayout) rootView, countryCodePicker, separator,
          phoneNumberInput, verificationInput, codeInput, clearButton, firstSection,
          secondSection, thirdSection, scrollContainer, titleText, subtitleText);
    }
    // The full resource name identifies which of the twelve ids stopped the binding.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
