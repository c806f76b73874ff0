/*
 * Binds the report feedback layout to its root and five typed child views. The inflate overloads
 * create the view tree and then hand it to bind. bind looks up the title, the input field, the top
 * and bottom frames and the scroll view in that order, and stops at the first one that is missing.
 * That failure becomes an exception naming the missing id. Otherwise the views and the root, cast
 * to ConstraintLayout, go to the constructor.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentReportFeedbackBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout bottomFrame;

  @NonNull
  public final EditText feedbackInput;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final FrameLayout topFrame;

  /**
   * The parameters follow bind's lookup order, not the order in which the fields are declared.
   * Arguments must be passed in this order.
   */
  public FragmentReportFeedbackBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView titleText, @NonNull EditText feedbackInput,
      @NonNull FrameLayout topFrame, @NonNull FrameLayout bottomFrame,
      @NonNull NestedScrollView scrollView) {
    this.rootView = rootView;
    this.bottomFrame = bottomFrame;
    this.feedbackInput = feedbackInput;
    this.scrollView = scrollView;
    this.titleText = titleText;
    this.topFrame = topFrame;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentReportFeedbackBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so no container layout parameters are applied and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentReportFeedbackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout parameters here. When attachToParent is true, parent must be
    // non-null or addView throws.
    View root = inflater.inflate(LayoutIds2.fragmentReportFeedback, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentReportFeedbackBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // Lookups are checked in sequence. If several views are absent, only the first is named: for
    // example, topFrame would be reported rather than scrollView.
    missingId: {
      // titleText is found under the feedbackTitle id, so a missing title is reported by that
      // name.
      id = ResourceIds.feedbackTitle;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ResourceIds.feedbackInput;
      EditText feedbackInput = ViewBindings.findChildViewById(rootView, id);
      if (feedbackInput == null) {
        break missingId;
      }

      id = ResourceIds.topFrame;
      FrameLayout topFrame = ViewBindings.findChildViewById(rootView, id);
      if (topFrame == null) {
        break missingId;
      }

      id = ResourceIds.bottomFrame;
      FrameLayout bottomFrame = ViewBindings.findChildViewById(rootView, id);
      if (bottomFrame == null) {
        break missingId;
      }

      id = ResourceIds.scrollView;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      // The root cast happens only after all five lookups succeed. A root that is not a
      // ConstraintLayout fails with a ClassCastException, not the missing-view message.
      return new FragmentReportFeedbackBinding((ConstraintLayout) rootView, titleText,
          feedbackInput, topFrame, bottomFrame, scrollView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
