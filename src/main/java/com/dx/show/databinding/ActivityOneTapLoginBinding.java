/*
 * Holds typed references to the views of the layout at LayoutIds2.m, whose root is a
 * ConstraintLayout. inflate builds the tree and passes its root to bind, which finds the children
 * by ResourceIds value in a fixed order and throws a NullPointerException naming the first
 * required one that is missing. Only topGuideline is optional. The included layout is wrapped in
 * its own IncludeAgreementBinding, and containerLayout is the root itself.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ActivityOneTapLoginBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * May be null: bind stores the lookup result without checking it.
   */
  @Nullable
  public final Guideline topGuideline;

  /**
   * Built by IncludeAgreementBinding.bind from the view under id d3, so its views come from that
   * included subtree.
   */
  @NonNull
  public final IncludeAgreementBinding agreementBinding;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final LinearLayout accountLayout;

  @NonNull
  public final LinearLayout secondaryLayout;

  @NonNull
  public final Button loginButton;

  @NonNull
  public final LinearLayout phoneLayout;

  @NonNull
  public final LinearLayout emailLayout;

  @NonNull
  public final LinearLayout otherLayout;

  /**
   * Unlike topGuideline, this Guideline is required: bind breaks out when it is not found.
   */
  @NonNull
  public final Guideline bottomGuideline;

  @NonNull
  public final ImageView closeImage;

  /**
   * Same object as rootView; both come from the one root view passed to bind.
   */
  @NonNull
  public final ConstraintLayout containerLayout;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView subtitleText;

  public ActivityOneTapLoginBinding(@NonNull ConstraintLayout rootView,
      @Nullable Guideline topGuideline, @NonNull IncludeAgreementBinding agreementBinding,
      @NonNull ImageView imageView, @NonNull LinearLayout accountLayout,
      @NonNull LinearLayout secondaryLayout, @NonNull Button loginButton,
      @NonNull LinearLayout phoneLayout, @NonNull LinearLayout emailLayout,
      @NonNull LinearLayout otherLayout, @NonNull Guideline bottomGuideline,
      @NonNull ImageView closeImage, @NonNull ConstraintLayout containerLayout,
      @NonNull TextView titleText, @NonNull TextView subtitleText) {
    this.rootView = rootView;
    this.topGuideline = topGuideline;
    this.agreementBinding = agreementBinding;
    this.imageView = imageView;
    this.accountLayout = accountLayout;
    this.secondaryLayout = secondaryLayout;
    this.loginButton = loginButton;
    this.phoneLayout = phoneLayout;
    this.emailLayout = emailLayout;
    this.otherLayout = otherLayout;
    this.bottomGuideline = bottomGuideline;
    this.closeImage = closeImage;
    this.containerLayout = containerLayout;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityOneTapLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOneTapLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater make layout params for that parent without
    // attaching; attaching follows only on request.
    View root = inflater.inflate(LayoutIds2.m, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, or this throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOneTapLoginBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      // There is no null check on this lookup, and the next line overwrites id, so a missing
      // guideline neither fails the bind nor appears in an error message.
      id = ResourceIds.U2;
      Guideline topGuideline = ViewBindings.findChildViewById(rootView, id);

      id = ResourceIds.d3;
      // The included layout's root must exist before it can be bound, so its absence breaks out
      // with id d3.
      View agreementBinding = ViewBindings.findChildViewById(rootView, id);
      if (agreementBinding == null) {
        break missingId;
      }
      // Any failure inside the nested bind is thrown from here, before the lookups after it run.
      IncludeAgreementBinding binding_agreementBinding = IncludeAgreementBinding.bind(agreementBinding);

      id = ResourceIds.R4;
      // The result is cast to the declared type at the assignment, so a view of the wrong class
      // under this id throws ClassCastException rather than breaking out.
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = ResourceIds.ne;
      LinearLayout accountLayout = ViewBindings.findChildViewById(rootView, id);
      if (accountLayout == null) {
        break missingId;
      }

      id = ResourceIds.re;
      LinearLayout secondaryLayout = ViewBindings.findChildViewById(rootView, id);
      if (secondaryLayout == null) {
        break missingId;
      }

      id = ResourceIds.xe;
      Button loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      id = ResourceIds.ye;
      LinearLayout phoneLayout = ViewBindings.findChildViewById(rootView, id);
      if (phoneLayout == null) {
        break missingId;
      }

      id = ResourceIds.ze;
      LinearLayout emailLayout = ViewBindings.findChildViewById(rootView, id);
      if (emailLayout == null) {
        break missingId;
      }

      id = ResourceIds.Ae;
      LinearLayout otherLayout = ViewBindings.findChildViewById(rootView, id);
      if (otherLayout == null) {
        break missingId;
      }

      id = ResourceIds.Be;
      // The same Guideline type as the optional top one, but this lookup is checked: if it is
      // missing, id stays Be and the message names it.
      Guideline bottomGuideline = ViewBindings.findChildViewById(rootView, id);
      if (bottomGuideline == null) {
        break missingId;
      }

      id = ResourceIds.De;
      ImageView closeImage = ViewBindings.findChildViewById(rootView, id);
      if (closeImage == null) {
        break missingId;
      }

      // No lookup is made and id is unchanged; the cast throws ClassCastException if the root is
      // not a ConstraintLayout.
      ConstraintLayout containerLayout = (ConstraintLayout) rootView;

      id = ResourceIds.Mf;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ResourceIds.ix;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      // Only reached once every required view is found; topGuideline alone may be null here.
      return new ActivityOneTapLoginBinding((ConstraintLayout) rootView, topGuideline,
          binding_agreementBinding, imageView, accountLayout, secondaryLayout, loginButton,
          phoneLayout, emailLayout, otherLayout, bottomGuideline, closeImage, containerLayout,
          titleText, subtitleText);
    }
    // getResourceName gives the readable name of the id held at the break; it throws
    // Resources.NotFoundException if the id is unknown to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
