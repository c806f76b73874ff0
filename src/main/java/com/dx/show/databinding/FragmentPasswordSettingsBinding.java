/*
 * Binds the password-settings fragment layout, rooted at a LinearLayout, to typed references for
 * twenty-one descendant views. Among them are four dividers, four EditText inputs, six row
 * LinearLayouts, a MotionLayout, a NestedScrollView and three TextViews. inflate builds the tree
 * and passes its root to bind, which resolves each id in a fixed order. It stops at the first
 * absent id and throws a NullPointerException that names it. All fields are final and set once, so
 * a binding describes exactly the tree it was built from.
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
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentPasswordSettingsBinding implements ViewBinding {
  /**
   * The tree's root, typed as LinearLayout; every other field is a descendant of it found by id.
   */
  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final View topDivider;

  @NonNull
  public final View secondDivider;

  @NonNull
  public final View thirdDivider;

  @NonNull
  public final View fourthDivider;

  @NonNull
  public final EditText oldPasswordInput;

  @NonNull
  public final EditText newPasswordInput;

  @NonNull
  public final EditText confirmPasswordInput;

  @NonNull
  public final EditText hintInput;

  @NonNull
  public final MotionLayout motionLayout;

  @NonNull
  public final ImageView backIcon;

  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final LinearLayout rowLayoutOne;

  @NonNull
  public final LinearLayout rowLayoutTwo;

  @NonNull
  public final LinearLayout rowLayoutThree;

  @NonNull
  public final LinearLayout rowLayoutFour;

  @NonNull
  public final LinearLayout rowLayoutFive;

  @NonNull
  public final LinearLayout rowLayoutSix;

  @NonNull
  public final NestedScrollView scrollContainer;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView footerText;

  public FragmentPasswordSettingsBinding(@NonNull LinearLayout rootView,
      @NonNull View topDivider, @NonNull View secondDivider, @NonNull View thirdDivider,
      @NonNull View fourthDivider, @NonNull EditText oldPasswordInput,
      @NonNull EditText newPasswordInput, @NonNull EditText confirmPasswordInput,
      @NonNull EditText hintInput, @NonNull MotionLayout motionLayout, @NonNull ImageView backIcon,
      @NonNull FrameLayout frameLayout, @NonNull LinearLayout rowLayoutOne,
      @NonNull LinearLayout rowLayoutTwo, @NonNull LinearLayout rowLayoutThree,
      @NonNull LinearLayout rowLayoutFour, @NonNull LinearLayout rowLayoutFive,
      @NonNull LinearLayout rowLayoutSix, @NonNull NestedScrollView scrollContainer,
      @NonNull TextView titleText, @NonNull TextView subtitleText, @NonNull TextView footerText) {
    this.rootLayout = rootView;
    this.topDivider = topDivider;
    this.secondDivider = secondDivider;
    this.thirdDivider = thirdDivider;
    this.fourthDivider = fourthDivider;
    this.oldPasswordInput = oldPasswordInput;
    this.newPasswordInput = newPasswordInput;
    this.confirmPasswordInput = confirmPasswordInput;
    this.hintInput = hintInput;
    this.motionLayout = motionLayout;
    this.backIcon = backIcon;
    this.frameLayout = frameLayout;
    this.rowLayoutOne = rowLayoutOne;
    this.rowLayoutTwo = rowLayoutTwo;
    this.rowLayoutThree = rowLayoutThree;
    this.rowLayoutFour = rowLayoutFour;
    this.rowLayoutFive = rowLayoutFive;
    this.rowLayoutSix = rowLayoutSix;
    this.scrollContainer = scrollContainer;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.footerText = footerText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static FragmentPasswordSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, leaving the root detached and without container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPasswordSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the call returns the layout root for bind. A non-null parent still
    // supplies layout params, and addView below does any attaching.
    View root = inflater.inflate(LayoutIds.fragmentPasswordSettings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPasswordSettingsBinding bind(@NonNull View rootView) {
    // Updated before every lookup so that, on a break, it identifies the failing view.
    int id;
    // Each null result breaks to the single throw after this block, skipping the constructor. A
    // layout missing only passwordFooter runs the first twenty lookups successfully and fails on
    // the last, with id left at ResourceIds.passwordFooter.
    missingId: {
      id = ResourceIds.firstPasswordDivider;
      View topDivider = ViewBindings.findChildViewById(rootView, id);
      if (topDivider == null) {
        break missingId;
      }

      id = ResourceIds.secondPasswordDivider;
      View secondDivider = ViewBindings.findChildViewById(rootView, id);
      if (secondDivider == null) {
        break missingId;
      }

      id = ResourceIds.thirdPasswordDivider;
      View thirdDivider = ViewBindings.findChildViewById(rootView, id);
      if (thirdDivider == null) {
        break missingId;
      }

      id = ResourceIds.fourthPasswordDivider;
      View fourthDivider = ViewBindings.findChildViewById(rootView, id);
      if (fourthDivider == null) {
        break missingId;
      }

      // The four inputs are bound as plain EditText, so a subclass of EditText under these ids
      // also passes the assignment cast.
      id = ResourceIds.oldPasswordInput;
      EditText oldPasswordInput = ViewBindings.findChildViewById(rootView, id);
      if (oldPasswordInput == null) {
        break missingId;
      }

      id = ResourceIds.newPasswordInput;
      EditText newPasswordInput = ViewBindings.findChildViewById(rootView, id);
      if (newPasswordInput == null) {
        break missingId;
      }

      id = ResourceIds.confirmPasswordInput;
      EditText confirmPasswordInput = ViewBindings.findChildViewById(rootView, id);
      if (confirmPasswordInput == null) {
        break missingId;
      }

      id = ResourceIds.passwordHintInput;
      EditText hintInput = ViewBindings.findChildViewById(rootView, id);
      if (hintInput == null) {
        break missingId;
      }

      // passwordMotion is a MotionLayout found among the root's descendants, whereas in the
      // phone-contacts binding the root itself is a MotionLayout.
      id = ResourceIds.passwordMotion;
      MotionLayout motionLayout = ViewBindings.findChildViewById(rootView, id);
      if (motionLayout == null) {
        break missingId;
      }

      id = ResourceIds.passwordBackIcon;
      ImageView backIcon = ViewBindings.findChildViewById(rootView, id);
      if (backIcon == null) {
        break missingId;
      }

      // These ids are shared across bindings. Here leadingContainer is read as a FrameLayout and
      // trailingContainer as a LinearLayout, while the new-contacts binding reads both as
      // LinearLayout and the others read both as FrameLayout. The assignment casts, so the view
      // under each id must be of the class this binding expects, or a ClassCastException is
      // thrown.
      id = ResourceIds.leadingContainer;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      id = ResourceIds.firstPasswordRow;
      LinearLayout rowLayoutOne = ViewBindings.findChildViewById(rootView, id);
      if (rowLayoutOne == null) {
        break missingId;
      }

      // The second row comes from trailingContainer rather than a password-row id, between the
      // lookups of firstPasswordRow and thirdPasswordRow.
      id = ResourceIds.trailingContainer;
      LinearLayout rowLayoutTwo = ViewBindings.findChildViewById(rootView, id);
      if (rowLayoutTwo == null) {
        break missingId;
      }

      id = ResourceIds.thirdPasswordRow;
      LinearLayout rowLayoutThree = ViewBindings.findChildViewById(rootView, id);
      if (rowLayoutThree == null) {
        break missingId;
      }

      id = ResourceIds.fourthPasswordRow;
      LinearLayout rowLayoutFour = ViewBindings.findChildViewById(rootView, id);
      if (rowLayoutFour == null) {
        break missingId;
      }

      id = ResourceIds.fifthPasswordRow;
      LinearLayout rowLayoutFive = ViewBindings.findChildViewById(rootView, id);
      if (rowLayoutFive == null) {
        break missingId;
      }

      id = ResourceIds.sixthPasswordRow;
      LinearLayout rowLayoutSix = ViewBindings.findChildViewById(rootView, id);
      if (rowLayoutSix == null) {
        break missingId;
      }

      // scrollContainer is the same id that the phone-contacts binding looks up for its
      // NestedScrollView.
      id = ResourceIds.scrollContainer;
      NestedScrollView scrollContainer = ViewBindings.findChildViewById(rootView, id);
      if (scrollContainer == null) {
        break missingId;
      }

      id = ResourceIds.passwordTitle;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ResourceIds.passwordSubtitle;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = ResourceIds.passwordFooter;
      TextView footerText = ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      // The root cast happens last, after every lookup. A root that is not a LinearLayout
      // therefore surfaces as ClassCastException only when all twenty-one children exist.
      return new FragmentPasswordSettingsBinding((LinearLayout) rootView, topDivider,
          secondDivider, thirdDivider, fourthDivider, oldPasswordInput, newPasswordInput,
          confirmPasswordInput, hintInput, motionLayout, backIcon, frameLayout, rowLayoutOne,
          rowLayoutTwo, rowLayoutThree, rowLayoutFour, rowLayoutFive, rowLayoutSix, scrollContainer,
          titleText, subtitleText, footerText);
    }
    // getResourceName renders id as package:type/name, so the message shows the resource name
    // rather than the integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
