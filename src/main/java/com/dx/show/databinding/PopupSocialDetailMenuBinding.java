/*
 * Holds the views of the social detail popup menu: four option rows and three separator views
 * under a FrameLayout root. inflate builds the layout and passes its root to bind. bind resolves
 * the separators first and then the options, and stops at the first id that cannot be found. All
 * seven children must be present for a binding to exist, and the references never change
 * afterwards.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class PopupSocialDetailMenuBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final LinearLayout firstOption;

  @NonNull
  public final View bottomSeparator;

  @NonNull
  public final LinearLayout fourthOption;

  @NonNull
  public final LinearLayout secondOption;

  @NonNull
  public final View middleSeparator;

  @NonNull
  public final LinearLayout thirdOption;

  @NonNull
  public final View topSeparator;

  /**
   * Parameters take the three separators before the four options, which differs from field
   * declaration order. The call in bind follows this order, so both must change together.
   */
  public PopupSocialDetailMenuBinding(@NonNull FrameLayout rootView,
      @NonNull View bottomSeparator, @NonNull View middleSeparator,
      @NonNull View topSeparator, @NonNull LinearLayout firstOption,
      @NonNull LinearLayout secondOption, @NonNull LinearLayout thirdOption,
      @NonNull LinearLayout fourthOption) {
    this.rootView = rootView;
    this.bottomSeparator = bottomSeparator;
    this.middleSeparator = middleSeparator;
    this.topSeparator = topSeparator;
    this.firstOption = firstOption;
    this.secondOption = secondOption;
    this.thirdOption = thirdOption;
    this.fourthOption = fourthOption;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupSocialDetailMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupSocialDetailMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only contributes layout params. When attachToParent is true, the root is added to
    // a parent that must not be null.
    View root = inflater.inflate(LayoutIds2.popupSocialDetailMenu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupSocialDetailMenuBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Separators are looked up before options, so if both a separator and an option are absent,
      // the separator is the one reported.
      id = ResourceIds.bottomSeparatorId;
      View bottomSeparator = ViewBindings.findChildViewById(rootView, id);
      if (bottomSeparator == null) {
        break missingId;
      }

      id = ResourceIds.middleSeparatorId;
      View middleSeparator = ViewBindings.findChildViewById(rootView, id);
      if (middleSeparator == null) {
        break missingId;
      }

      id = ResourceIds.topSeparatorId;
      View topSeparator = ViewBindings.findChildViewById(rootView, id);
      if (topSeparator == null) {
        break missingId;
      }

      id = ResourceIds.socialFirstOptionId;
      LinearLayout firstOption = ViewBindings.findChildViewById(rootView, id);
      if (firstOption == null) {
        break missingId;
      }

      // Uses the same ResourceIds.secondOptionId constant that the conversation popup binds, while
      // the other three options use social-prefixed ids.
      id = ResourceIds.secondOptionId;
      LinearLayout secondOption = ViewBindings.findChildViewById(rootView, id);
      if (secondOption == null) {
        break missingId;
      }

      id = ResourceIds.socialThirdOptionId;
      LinearLayout thirdOption = ViewBindings.findChildViewById(rootView, id);
      if (thirdOption == null) {
        break missingId;
      }

      id = ResourceIds.socialFourthOptionId;
      LinearLayout fourthOption = ViewBindings.findChildViewById(rootView, id);
      if (fourthOption == null) {
        break missingId;
      }

      // Casting requires the root of the layout to be a FrameLayout, or a ClassCastException is
      // thrown.
      return new PopupSocialDetailMenuBinding((FrameLayout) rootView, bottomSeparator,
          middleSeparator, topSeparator, firstOption, secondOption, thirdOption, fourthOption);
    }
    // id still holds the lookup that broke out of the block. Its resource name goes into the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
