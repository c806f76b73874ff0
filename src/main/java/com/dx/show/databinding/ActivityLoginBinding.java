/*
 * Holds typed references to the views of the layout at LayoutIds2.k, whose root is a FrameLayout.
 * inflate builds the tree and passes its root to bind, which looks up each child by its
 * ResourceIds value in a fixed order and stops at the first required view that is missing. Two
 * Guideline lookups are optional and may leave their fields null. One child is an included layout
 * whose root view is wrapped in its own IncludeAgreementBinding. containerLayout is the root
 * itself rather than a looked-up child.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.hbb20.CountryCodePicker;

public final class ActivityLoginBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final CountryCodePicker countryCodePicker;

  @NonNull
  public final EditText usernameInput;

  @NonNull
  public final EditText passwordInput;

  @NonNull
  public final EditText verifyCodeInput;

  @NonNull
  public final MotionLayout motionLayout;

  @NonNull
  public final TextView titleText;

  /**
   * May be null: bind stores whatever the lookup returns without checking it.
   */
  @Nullable
  public final Guideline topGuideline;

  @NonNull
  public final ImageView leftImage;

  @NonNull
  public final ImageView rightImage;

  /**
   * Built by IncludeAgreementBinding.bind from the view found under id d3, so its views come from
   * inside that included subtree.
   */
  @NonNull
  public final IncludeAgreementBinding agreementBinding;

  @NonNull
  public final ImageView bottomImage;

  @NonNull
  public final LinearLayout topLayout;

  @NonNull
  public final LinearLayout bottomLayout;

  @NonNull
  public final Button loginButton;

  /**
   * May be null for the same reason as topGuideline: bind never checks this lookup.
   */
  @Nullable
  public final Guideline bottomGuideline;

  /**
   * Refers to the same object as rootView; bind fills both from the one root view.
   */
  @NonNull
  public final FrameLayout containerLayout;

  @NonNull
  public final View dividerView;

  @NonNull
  public final RelativeLayout headerLayout;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final TextView linkText;

  @NonNull
  public final LinearLayout actionLayout;

  @NonNull
  public final TextView registerText;

  @NonNull
  public final TextView helpText;

  public ActivityLoginBinding(@NonNull FrameLayout rootView, @NonNull ImageView imageView,
      @NonNull CountryCodePicker countryCodePicker, @NonNull EditText usernameInput,
      @NonNull EditText passwordInput, @NonNull EditText verifyCodeInput,
      @NonNull MotionLayout motionLayout, @NonNull TextView titleText,
      @Nullable Guideline topGuideline, @NonNull ImageView leftImage,
      @NonNull ImageView rightImage, @NonNull IncludeAgreementBinding agreementBinding,
      @NonNull ImageView bottomImage, @NonNull LinearLayout topLayout,
      @NonNull LinearLayout bottomLayout, @NonNull Button loginButton,
      @Nullable Guideline bottomGuideline, @NonNull FrameLayout containerLayout,
      @NonNull View dividerView, @NonNull RelativeLayout headerLayout,
      @NonNull NestedScrollView scrollView, @NonNull TextView linkText,
      @NonNull LinearLayout actionLayout, @NonNull TextView registerText,
      @NonNull TextView helpText) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.countryCodePicker = countryCodePicker;
    this.usernameInput = usernameInput;
    this.passwordInput = passwordInput;
    this.verifyCodeInput = verifyCodeInput;
    this.motionLayout = motionLayout;
    this.titleText = titleText;
    this.topGuideline = topGuideline;
    this.leftImage = leftImage;
    this.rightImage = rightImage;
    this.agreementBinding = agreementBinding;
    this.bottomImage = bottomImage;
    this.topLayout = topLayout;
    this.bottomLayout = bottomLayout;
    this.loginButton = loginButton;
    this.bottomGuideline = bottomGuideline;
    this.containerLayout = containerLayout;
    this.dividerView = dividerView;
    this.headerLayout = headerLayout;
    this.scrollView = scrollView;
    this.linkText = linkText;
    this.actionLayout = actionLayout;
    this.registerText = registerText;
    this.helpText = helpText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root is left detached and gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater make layout params for that parent without
    // attaching the view yet.
    View root = inflater.inflate(LayoutIds2.k, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, or this throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      // The order of these lookups decides which id is reported when several views are missing:
      // the earliest one in this sequence wins.
      id = ResourceIds.v;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = ResourceIds.G0;
      // The found view is cast to the declared type at this assignment, so a view of another class
      // under this id throws ClassCastException instead of breaking out.
      CountryCodePicker countryCodePicker = ViewBindings.findChildViewById(rootView, id);
      if (countryCodePicker == null) {
        break missingId;
      }

      id = ResourceIds.Y1;
      EditText usernameInput = ViewBindings.findChildViewById(rootView, id);
      if (usernameInput == null) {
        break missingId;
      }

      id = ResourceIds.u2;
      EditText passwordInput = ViewBindings.findChildViewById(rootView, id);
      if (passwordInput == null) {
        break missingId;
      }

      id = ResourceIds.w2;
      EditText verifyCodeInput = ViewBindings.findChildViewById(rootView, id);
      if (verifyCodeInput == null) {
        break missingId;
      }

      id = ResourceIds.H2;
      MotionLayout motionLayout = ViewBindings.findChildViewById(rootView, id);
      if (motionLayout == null) {
        break missingId;
      }

      id = ResourceIds.M2;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ResourceIds.U2;
      // There is no null check, so a layout without this view still binds, with topGuideline null.
      // The next line overwrites id, so a later break never reports U2.
      Guideline topGuideline = ViewBindings.findChildViewById(rootView, id);

      id = ResourceIds.a3;
      ImageView leftImage = ViewBindings.findChildViewById(rootView, id);
      if (leftImage == null) {
        break missingId;
      }

      id = ResourceIds.b3;
      ImageView rightImage = ViewBindings.findChildViewById(rootView, id);
      if (rightImage == null) {
        break missingId;
      }

      id = ResourceIds.d3;
      // The root of the included layout is looked up as a plain View; it is required, because the
      // nested binding needs it.
      View agreementBinding = ViewBindings.findChildViewById(rootView, id);
      if (agreementBinding == null) {
        break missingId;
      }
      // Runs only once the included root has been found. Any failure inside the nested bind is
      // thrown from here, before the remaining lookups run.
      IncludeAgreementBinding binding_agreementBinding = IncludeAgreementBinding.bind(agreementBinding);

      id = ResourceIds.c6;
      ImageView bottomImage = ViewBindings.findChildViewById(rootView, id);
      if (bottomImage == null) {
        break missingId;
      }

      id = ResourceIds.ne;
      LinearLayout topLayout = ViewBindings.findChildViewById(rootView, id);
      if (topLayout == null) {
        break missingId;
      }

      id = ResourceIds.ve;
      LinearLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = ResourceIds.xe;
      Button loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      id = ResourceIds.Ce;
      // This lookup is also optional; id is overwritten again before the next required check, so
      // U2 and Ce never show up in the error message.
      Guideline bottomGuideline = ViewBindings.findChildViewById(rootView, id);

      // No lookup is made, so id keeps its last value. The cast throws ClassCastException if the
      // root is not a FrameLayout.
      FrameLayout containerLayout = (FrameLayout) rootView;

      id = ResourceIds.Qg;
      View dividerView = ViewBindings.findChildViewById(rootView, id);
      if (dividerView == null) {
        break missingId;
      }

      id = ResourceIds.Rg;
      RelativeLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = ResourceIds.ti;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = ResourceIds.Jj;
      TextView linkText = ViewBindings.findChildViewById(rootView, id);
      if (linkText == null) {
        break missingId;
      }

      id = ResourceIds.Kj;
      LinearLayout actionLayout = ViewBindings.findChildViewById(rootView, id);
      if (actionLayout == null) {
        break missingId;
      }

      id = ResourceIds.Uj;
      TextView registerText = ViewBindings.findChildViewById(rootView, id);
      if (registerText == null) {
        break missingId;
      }

      id = ResourceIds.Vj;
      TextView helpText = ViewBindings.findChildViewById(rootView, id);
      if (helpText == null) {
        break missingId;
      }

      // Only reached after every required lookup has succeeded; the two Guideline arguments may
      // still be null.
      return new ActivityLoginBinding((FrameLayout) rootView, imageView, countryCodePicker,
          usernameInput, passwordInput, verifyCodeInput, motionLayout, titleText, topGuideline,
          leftImage, rightImage, binding_agreementBinding, bottomImage, topLayout, bottomLayout,
          loginButton, bottomGuideline, containerLayout, dividerView, headerLayout, scrollView,
          linkText, actionLayout, registerText, helpText);
    }
    // getResourceName turns the integer id into its readable resource name for the message; it
    // throws Resources.NotFoundException if these resources do not know the id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
