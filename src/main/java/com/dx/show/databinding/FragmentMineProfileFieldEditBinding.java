/*
 * Binds the profile field edit layout, rooted in a FrameLayout, to two EditTexts, a FrameLayout,
 * three LinearLayouts and four TextViews. Callers either call inflate, which passes its root to
 * bind, or call bind on a root already inflated from this layout. bind resolves the ten child ids
 * in field declaration order and stops at the first one missing. The binding holds no state beyond
 * these final view references.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentMineProfileFieldEditBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final EditText firstEditText;

  @NonNull
  public final EditText secondEditText;

  /**
   * Unlike rootView, this is looked up by id, profileSecondFrame. FragmentMineProfileInfoBinding
   * also reads that id and binds it as layoutBack.
   */
  @NonNull
  public final FrameLayout frameLayout;

  /**
   * Looked up by profileSecondRow, which FragmentMineProfileInfoBinding binds as layoutHeader. The
   * next two rows use fieldEditSecondRow and fieldEditThirdRow, so the numbers in the field names
   * do not follow the ids.
   */
  @NonNull
  public final LinearLayout firstLinearLayout;

  @NonNull
  public final LinearLayout secondLinearLayout;

  @NonNull
  public final LinearLayout thirdLinearLayout;

  @NonNull
  public final TextView firstTextView;

  @NonNull
  public final TextView secondTextView;

  @NonNull
  public final TextView thirdTextView;

  @NonNull
  public final TextView fourthTextView;

  public FragmentMineProfileFieldEditBinding(@NonNull FrameLayout rootView,
      @NonNull EditText firstEditText, @NonNull EditText secondEditText,
      @NonNull FrameLayout frameLayout, @NonNull LinearLayout firstLinearLayout,
      @NonNull LinearLayout secondLinearLayout, @NonNull LinearLayout thirdLinearLayout,
      @NonNull TextView firstTextView, @NonNull TextView secondTextView,
      @NonNull TextView thirdTextView, @NonNull TextView fourthTextView) {
    this.rootView = rootView;
    this.firstEditText = firstEditText;
    this.secondEditText = secondEditText;
    this.frameLayout = frameLayout;
    this.firstLinearLayout = firstLinearLayout;
    this.secondLinearLayout = secondLinearLayout;
    this.thirdLinearLayout = thirdLinearLayout;
    this.firstTextView = firstTextView;
    this.secondTextView = secondTextView;
    this.thirdTextView = thirdTextView;
    this.fourthTextView = fourthTextView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMineProfileFieldEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMineProfileFieldEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached and attaches manually afterwards. A null parent with attachToParent true
    // throws NullPointerException at addView, while a null parent with false gives a root without
    // parent-generated layout params.
    View root = inflater.inflate(LayoutIds.fragment_mine_profile_field_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMineProfileFieldEditBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Each step assigns id before its lookup. When a lookup returns null, the break leaves id
      // naming that view for the error below.
      id = ResourceIds.firstFieldInput;
      EditText firstEditText = ViewBindings.findChildViewById(rootView, id);
      if (firstEditText == null) {
        break missingId;
      }

      id = ResourceIds.secondFieldInput;
      EditText secondEditText = ViewBindings.findChildViewById(rootView, id);
      if (secondEditText == null) {
        break missingId;
      }

      id = ResourceIds.profileSecondFrame;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      id = ResourceIds.profileSecondRow;
      LinearLayout firstLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (firstLinearLayout == null) {
        break missingId;
      }

      id = ResourceIds.fieldEditSecondRow;
      LinearLayout secondLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (secondLinearLayout == null) {
        break missingId;
      }

      id = ResourceIds.fieldEditThirdRow;
      LinearLayout thirdLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (thirdLinearLayout == null) {
        break missingId;
      }

      id = ResourceIds.fieldEditFirstText;
      TextView firstTextView = ViewBindings.findChildViewById(rootView, id);
      if (firstTextView == null) {
        break missingId;
      }

      id = ResourceIds.fieldEditSecondText;
      TextView secondTextView = ViewBindings.findChildViewById(rootView, id);
      if (secondTextView == null) {
        break missingId;
      }

      id = ResourceIds.fieldEditThirdText;
      TextView thirdTextView = ViewBindings.findChildViewById(rootView, id);
      if (thirdTextView == null) {
        break missingId;
      }

      id = ResourceIds.fieldEditFourthText;
      TextView fourthTextView = ViewBindings.findChildViewById(rootView, id);
      if (fourthTextView == null) {
        break missingId;
      }

      // The root is cast unchecked only after all ten lookups, so a root of another type throws
      // ClassCastException here.
      return new FragmentMineProfileFieldEditBinding((FrameLayout) rootView, firstEditText,
          secondEditText, frameLayout, firstLinearLayout, secondLinearLayout, thirdLinearLayout,
          firstTextView, secondTextView, thirdTextView, fourthTextView);
    }
    // Example: if fieldEditThirdRow is absent, the first five checks pass and the sixth breaks, so
    // the message names fieldEditThirdRow. The four text views after it are never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
