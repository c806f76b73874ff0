/*
 * Holds typed references into the info tab layout: a ConstraintLayout root, one LinearLayout and
 * five TextViews. inflate builds the tree and delegates to bind. bind checks six ids in order and
 * constructs the binding only when all are found; otherwise it throws a NullPointerException
 * naming the first missing id. The four profile text ids it reads are also read by
 * FragmentMineProfileInfoBinding, so renaming or removing them affects both bindings.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentMineInfoTabBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout linearLayout;

  /**
   * Bound from infoTabText; the remaining four TextViews come from the shared profile text ids.
   */
  @NonNull
  public final TextView firstTextView;

  @NonNull
  public final TextView secondTextView;

  @NonNull
  public final TextView thirdTextView;

  @NonNull
  public final TextView fourthTextView;

  @NonNull
  public final TextView fifthTextView;

  public FragmentMineInfoTabBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout linearLayout, @NonNull TextView firstTextView,
      @NonNull TextView secondTextView, @NonNull TextView thirdTextView,
      @NonNull TextView fourthTextView, @NonNull TextView fifthTextView) {
    this.rootView = rootView;
    this.linearLayout = linearLayout;
    this.firstTextView = firstTextView;
    this.secondTextView = secondTextView;
    this.thirdTextView = thirdTextView;
    this.fourthTextView = fourthTextView;
    this.fifthTextView = fifthTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMineInfoTabBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMineInfoTabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here. Attaching is manual, and attachToParent true with a
    // null parent throws NullPointerException.
    View root = inflater.inflate(LayoutIds.fragment_mine_info_tab, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMineInfoTabBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = ResourceIds.infoTabContainer;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = ResourceIds.infoTabText;
      TextView firstTextView = ViewBindings.findChildViewById(rootView, id);
      if (firstTextView == null) {
        break missingId;
      }

      // Field numbering runs one ahead of id numbering: secondTextView takes profileFirstText, and
      // so on up to fifthTextView, which takes profileFourthText.
      id = ResourceIds.profileFirstText;
      TextView secondTextView = ViewBindings.findChildViewById(rootView, id);
      if (secondTextView == null) {
        break missingId;
      }

      id = ResourceIds.profileSecondText;
      TextView thirdTextView = ViewBindings.findChildViewById(rootView, id);
      if (thirdTextView == null) {
        break missingId;
      }

      id = ResourceIds.profileThirdText;
      TextView fourthTextView = ViewBindings.findChildViewById(rootView, id);
      if (fourthTextView == null) {
        break missingId;
      }

      id = ResourceIds.profileFourthText;
      TextView fifthTextView = ViewBindings.findChildViewById(rootView, id);
      if (fifthTextView == null) {
        break missingId;
      }

      // The root is cast unchecked after all six lookups succeed, so a non-ConstraintLayout root
      // throws ClassCastException at this point.
      return new FragmentMineInfoTabBinding((ConstraintLayout) rootView, linearLayout,
          firstTextView, secondTextView, thirdTextView, fourthTextView, fifthTextView);
    }
    // Example: a layout with infoTabContainer and infoTabText but no profileFirstText breaks at
    // the third check, and the message names profileFirstText.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
