/*
 * Inflates or wraps a view tree whose root is a FrameLayout and exposes twenty of its descendant
 * views as final public fields, so callers reach them without repeating id lookups. Both inflate
 * overloads end in bind, which finds each view by id in a fixed order and calls the constructor
 * only after every lookup has succeeded. A binding built this way therefore holds no null field. A
 * tree lacking any of the ids yields a NullPointerException naming the first absent id instead of
 * a binding, and getRoot hands back the same root object that bind received.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class LayoutLiveProductDetailBinding implements ViewBinding {
  /**
   * Set from the view given to bind after a cast, so that view must be a FrameLayout or bind ends
   * in ClassCastException instead of a binding.
   */
  @NonNull
  public final FrameLayout rootView;

  /**
   * Each field below is filled by bind only after its lookup returned a view, so callers need no
   * null checks when the binding comes from bind or inflate.
   */
  @NonNull
  public final LinearLayout firstLinearLayout;

  @NonNull
  public final LinearLayout secondLinearLayout;

  @NonNull
  public final ConstraintLayout constraintContainer;

  @NonNull
  public final LinearLayout thirdLinearLayout;

  @NonNull
  public final LinearLayout fourthLinearLayout;

  @NonNull
  public final LinearLayout fifthLinearLayout;

  @NonNull
  public final LinearLayout sixthLinearLayout;

  @NonNull
  public final LinearLayout seventhLinearLayout;

  @NonNull
  public final FrameLayout frameContainer;

  @NonNull
  public final ImageView firstImageView;

  @NonNull
  public final ImageView secondImageView;

  @NonNull
  public final AppCompatImageView appCompatImage;

  @NonNull
  public final NestedScrollView scrollView;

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

  @NonNull
  public final TextView sixthTextView;

  @NonNull
  public final TextView seventhTextView;

  /**
   * Stores the references as given, with no checks; calling it directly skips bind's lookups, so
   * the non-null promise then rests on the caller.
   */
  public LayoutLiveProductDetailBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout firstLinearLayout, @NonNull LinearLayout secondLinearLayout,
      @NonNull ConstraintLayout constraintContainer, @NonNull LinearLayout thirdLinearLayout,
      @NonNull LinearLayout fourthLinearLayout, @NonNull LinearLayout fifthLinearLayout,
      @NonNull LinearLayout sixthLinearLayout, @NonNull LinearLayout seventhLinearLayout,
      @NonNull FrameLayout frameContainer, @NonNull ImageView firstImageView,
      @NonNull ImageView secondImageView, @NonNull AppCompatImageView appCompatImage,
      @NonNull NestedScrollView scrollView, @NonNull TextView firstTextView,
      @NonNull TextView secondTextView, @NonNull TextView thirdTextView,
      @NonNull TextView fourthTextView, @NonNull TextView fifthTextView,
      @NonNull TextView sixthTextView, @NonNull TextView seventhTextView) {
    this.rootView = rootView;
    this.firstLinearLayout = firstLinearLayout;
    this.secondLinearLayout = secondLinearLayout;
    this.constraintContainer = constraintContainer;
    this.thirdLinearLayout = thirdLinearLayout;
    this.fourthLinearLayout = fourthLinearLayout;
    this.fifthLinearLayout = fifthLinearLayout;
    this.sixthLinearLayout = sixthLinearLayout;
    this.seventhLinearLayout = seventhLinearLayout;
    this.frameContainer = frameContainer;
    this.firstImageView = firstImageView;
    this.secondImageView = secondImageView;
    this.appCompatImage = appCompatImage;
    this.scrollView = scrollView;
    this.firstTextView = firstTextView;
    this.secondTextView = secondTextView;
    this.thirdTextView = thirdTextView;
    this.fourthTextView = fourthTextView;
    this.fifthTextView = fifthTextView;
    this.sixthTextView = sixthTextView;
    this.seventhTextView = seventhTextView;
  }

  /**
   * Returns the stored root with the narrower FrameLayout type, so callers need no cast.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutLiveProductDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with attachToParent false inflates a detached tree with no parent to supply
    // layout parameters for the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutLiveProductDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while telling the inflater not to attach lets it build the root's layout
    // parameters from the parent's type, while the tree stays detached until the optional addView
    // below.
    View root = inflater.inflate(LayoutIds2.layoutLiveProductDetail, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutLiveProductDetailBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Only the return at the end of the block exits normally. For example, if both LinearLayouts
    // before it are found but the constraint container is not, id equals
    // liveProductDetailConstraintContainer when control reaches the throw. No later lookup runs,
    // so a second missing view is reported only once this one is present.
    missingId: {
      id = ResourceIds.liveProductDetailFirstLinearLayout;
      // findChildViewById searches beneath rootView and returns null when no view carries the id.
      // Its generic result is cast to the local's type, so a view of another class under this id
      // fails with ClassCastException here instead of giving null.
      LinearLayout firstLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (firstLinearLayout == null) {
        break missingId;
      }

      id = ResourceIds.liveProductDetailSecondLinearLayout;
      LinearLayout secondLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (secondLinearLayout == null) {
        break missingId;
      }

      id = ResourceIds.liveProductDetailConstraintContainer;
      ConstraintLayout constraintContainer = ViewBindings.findChildViewById(rootView, id);
      if (constraintContainer == null) {
        break missingId;
      }

      id = ResourceIds.liveProductDetailThirdLinearLayout;
      LinearLayout thirdLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (thirdLinearLayout == null) {
        break missingId;
      }

      id = ResourceIds.liveProductDetailFourthLinearLayout;
      LinearLayout fourthLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (fourthLinearLayout == null) {
        break missingId;
      }

      id = ResourceIds.liveProductDetailFifthLinearLayout;
      LinearLayout fifthLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (fifthLinearLayout == null) {
        break missingId;
      }

      id = ResourceIds.liveProductDetailSixthLinearLayout;
      LinearLayout sixthLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (sixthLinearLayout == null) {
        break missingId;
      }

      id = ResourceIds.liveProductDetailSeventhLinearLayout;
      LinearLayout seventhLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (seventhLinearLayout == null) {
        break missingId;
      }

      id = ResourceIds.liveProductDetailFrameContainer;
      FrameLayout frameContainer = ViewBindings.findChildViewById(rootView, id);
      if (frameContainer == null) {
        break missingId;
      }

      id = ResourceIds.liveProductDetailFirstImageView;
      ImageView firstImageView = ViewBindings.findChildViewById(rootView, id);
      if (firstImageView == null) {
        break missingId;
      }

      id = ResourceIds.liveProductDetailSecondImageView;
      ImageView secondImageView = ViewBindings.findChildViewById(rootView, id);
      if (secondImageView == null) {
        break missingId;
      }

      id = ResourceIds.liveProductDetailAppCompatImage;
      AppCompatImageView appCompatImage = ViewBindings.findChildViewById(rootView, id);
      if (appCompatImage == null) {
        break missingId;
      }

      id = ResourceIds.liveProductDetailScrollView;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = ResourceIds.liveProductDetailFirstTextView;
      TextView firstTextView = ViewBindings.findChildViewById(rootView, id);
      if (firstTextView == null) {
        break missingId;
      }

      id = ResourceIds.liveProductDetailSecondTextView;
      TextView secondTextView = ViewBindings.findChildViewById(rootView, id);
      if (secondTextView == null) {
        break missingId;
      }

      id = ResourceIds.liveProductDetailThirdTextView;
      TextView thirdTextView = ViewBindings.findChildViewById(rootView, id);
      if (thirdTextView == null) {
        break missingId;
      }

      id = ResourceIds.liveProductDetailFourthTextView;
      TextView fourthTextView = ViewBindings.findChildViewById(rootView, id);
      if (fourthTextView == null) {
        break missingId;
      }

      id = ResourceIds.liveProductDetailFifthTextView;
      TextView fifthTextView = ViewBindings.findChildViewById(rootView, id);
      if (fifthTextView == null) {
        break missingId;
      }

      id = ResourceIds.liveProductDetailSixthTextView;
      TextView sixthTextView = ViewBindings.findChildViewById(rootView, id);
      if (sixthTextView == null) {
        break missingId;
      }

      id = ResourceIds.liveProductDetailSeventhTextView;
      TextView seventhTextView = ViewBindings.findChildViewById(rootView, id);
      if (seventhTextView == null) {
        break missingId;
      }

      // Reached only when all twenty lookups succeeded. The FrameLayout cast happens here, so a
      // root of another type passes every id check first and then fails with ClassCastException.
      return new LayoutLiveProductDetailBinding((FrameLayout) rootView, firstLinearLayout,
          secondLinearLayout, constraintContainer, thirdLinearLayout, fourthLinearLayout,
          fifthLinearLayout, sixthLinearLayout, seventhLinearLayout, frameContainer,
          firstImageView, secondImageView, appCompatImage, scrollView, firstTextView,
          secondTextView, thirdTextView, fourthTextView, fifthTextView, sixthTextView,
          seventhTextView);
    }
    // getResourceName turns the numeric id into its full name, of the form package:type/entry, so
    // the message identifies the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
