/*
 * Binds a layout whose root is a ConstraintLayout, exposing a check box, three nested layouts, an
 * image, nine text views and two guidelines as final fields. inflate builds the tree and defers to
 * bind, which looks up each id in the constructor's parameter order. It builds the binding only
 * after every required view is found. The two guidelines are the exception: their lookups cannot
 * stop binding, so those fields may be null while every other field is non-null. A missing
 * required id produces a NullPointerException naming it.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class LayoutOneTapAuthPageBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final CheckBox checkBox;

  @NonNull
  public final ConstraintLayout actionLayout;

  @NonNull
  public final TextView firstTextView;

  @NonNull
  public final TextView secondTextView;

  /**
   * Null when the inflated tree has no view with this id, so callers must check before use, unlike
   * the non-null fields filled by bind.
   */
  @Nullable
  public final Guideline startGuideline;

  @Nullable
  public final Guideline endGuideline;

  @NonNull
  public final TextView thirdTextView;

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final TextView fourthTextView;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final LinearLayout linksLayout;

  @NonNull
  public final TextView fifthTextView;

  @NonNull
  public final TextView sixthTextView;

  @NonNull
  public final TextView seventhTextView;

  @NonNull
  public final TextView eighthTextView;

  @NonNull
  public final TextView ninthTextView;

  /**
   * Stores every reference as given; the two guideline parameters may be null, and no other
   * parameter is checked here.
   */
  public LayoutOneTapAuthPageBinding(@NonNull ConstraintLayout rootView,
      @NonNull CheckBox checkBox, @NonNull ConstraintLayout actionLayout,
      @NonNull TextView firstTextView, @NonNull TextView secondTextView,
      @Nullable Guideline startGuideline, @Nullable Guideline endGuideline,
      @NonNull TextView thirdTextView, @NonNull ImageView iconImage,
      @NonNull TextView fourthTextView, @NonNull ConstraintLayout contentLayout,
      @NonNull LinearLayout linksLayout, @NonNull TextView fifthTextView,
      @NonNull TextView sixthTextView, @NonNull TextView seventhTextView,
      @NonNull TextView eighthTextView, @NonNull TextView ninthTextView) {
    this.rootView = rootView;
    this.checkBox = checkBox;
    this.actionLayout = actionLayout;
    this.firstTextView = firstTextView;
    this.secondTextView = secondTextView;
    this.startGuideline = startGuideline;
    this.endGuideline = endGuideline;
    this.thirdTextView = thirdTextView;
    this.iconImage = iconImage;
    this.fourthTextView = fourthTextView;
    this.contentLayout = contentLayout;
    this.linksLayout = linksLayout;
    this.fifthTextView = fifthTextView;
    this.sixthTextView = sixthTextView;
    this.seventhTextView = seventhTextView;
    this.eighthTextView = eighthTextView;
    this.ninthTextView = ninthTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutOneTapAuthPageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutOneTapAuthPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent without attaching lets the inflater derive the root's layout parameters from
    // the parent's type while the tree stays detached.
    View root = inflater.inflate(LayoutIds2.layoutOneTapAuthPage, parent, false);
    // attachToParent true requires a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutOneTapAuthPageBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing;
    // the guidelines are optional.
    int id;
    // For example, if the check box and action layout are found but firstTextView is not, id holds
    // oneTapAuthFirstTextView at the break and the message names it. The later lookups, including
    // the guidelines, never run.
    missingId: {
      id = ResourceIds.oneTapAuthCheckBox;
      CheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      id = ResourceIds.oneTapAuthActionLayout;
      ConstraintLayout actionLayout = ViewBindings.findChildViewById(rootView, id);
      if (actionLayout == null) {
        break missingId;
      }

      id = ResourceIds.oneTapAuthFirstTextView;
      TextView firstTextView = ViewBindings.findChildViewById(rootView, id);
      if (firstTextView == null) {
        break missingId;
      }

      id = ResourceIds.oneTapAuthSecondTextView;
      TextView secondTextView = ViewBindings.findChildViewById(rootView, id);
      if (secondTextView == null) {
        break missingId;
      }

      // Looked up without assigning id and without a null check, so a missing guideline leaves the
      // field null and binding continues. id keeps the second text view's id meanwhile, which
      // cannot be reported because each later required lookup assigns id before its check.
      Guideline startGuideline = ViewBindings.findChildViewById(rootView,
          ResourceIds.oneTapAuthStartGuideline);

      Guideline endGuideline = ViewBindings.findChildViewById(rootView,
          ResourceIds.oneTapAuthEndGuideline);

      id = ResourceIds.oneTapAuthThirdTextView;
      TextView thirdTextView = ViewBindings.findChildViewById(rootView, id);
      if (thirdTextView == null) {
        break missingId;
      }

      id = ResourceIds.oneTapAuthIconImage;
      ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = ResourceIds.oneTapAuthFourthTextView;
      TextView fourthTextView = ViewBindings.findChildViewById(rootView, id);
      if (fourthTextView == null) {
        break missingId;
      }

      id = ResourceIds.oneTapAuthContentLayout;
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = ResourceIds.oneTapAuthLinksLayout;
      LinearLayout linksLayout = ViewBindings.findChildViewById(rootView, id);
      if (linksLayout == null) {
        break missingId;
      }

      id = ResourceIds.oneTapAuthFifthTextView;
      TextView fifthTextView = ViewBindings.findChildViewById(rootView, id);
      if (fifthTextView == null) {
        break missingId;
      }

      id = ResourceIds.oneTapAuthSixthTextView;
      TextView sixthTextView = ViewBindings.findChildViewById(rootView, id);
      if (sixthTextView == null) {
        break missingId;
      }

      id = ResourceIds.oneTapAuthSeventhTextView;
      TextView seventhTextView = ViewBindings.findChildViewById(rootView, id);
      if (seventhTextView == null) {
        break missingId;
      }

      id = ResourceIds.oneTapAuthEighthTextView;
      TextView eighthTextView = ViewBindings.findChildViewById(rootView, id);
      if (eighthTextView == null) {
        break missingId;
      }

      id = ResourceIds.oneTapAuthNinthTextView;
      TextView ninthTextView = ViewBindings.findChildViewById(rootView, id);
      if (ninthTextView == null) {
        break missingId;
      }

      // Reached only when all fourteen required lookups succeeded, whatever the guideline lookups
      // returned. The ConstraintLayout cast of rootView happens here, after the lookups, so a root
      // of another type fails with ClassCastException.
      return new LayoutOneTapAuthPageBinding((ConstraintLayout) rootView, checkBox, actionLayout,
          firstTextView, secondTextView, startGuideline, endGuideline, thirdTextView, iconImage,
          fourthTextView, contentLayout, linksLayout, fifthTextView, sixthTextView,
          seventhTextView, eighthTextView, ninthTextView);
    }
    // Only required ids can reach this point, since the guideline lookups never break out.
    // getResourceName turns the id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
