/*
 * Wraps a layout whose whole tree is a single FragmentContainerView: inflate builds it from
 * LayoutIds.activityIdentityVerification and bind casts the root, so no child lookups happen and
 * no missing-view error can arise.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;

public final class ActivityIdentityVerificationBinding implements ViewBinding {
  @NonNull
  public final FragmentContainerView rootView;

  @NonNull
  public final FragmentContainerView containerTwo;

  public ActivityIdentityVerificationBinding(@NonNull FragmentContainerView rootView,
      @NonNull FragmentContainerView containerTwo) {
    this.rootView = rootView;
    this.containerTwo = containerTwo;
  }

  @Override
  @NonNull
  public FragmentContainerView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityIdentityVerificationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityIdentityVerificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutIds.activityIdentityVerification, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityIdentityVerificationBinding bind(@NonNull View rootView) {
    // An explicit null check is the only validation here, since there are no child views to look
    // up.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // containerTwo is the root itself, so both fields point at the same view. A root that is not a
    // FragmentContainerView fails this cast with ClassCastException.
    FragmentContainerView containerTwo = (FragmentContainerView) rootView;

    return new ActivityIdentityVerificationBinding((FragmentContainerView) rootView, containerTwo);
  }
}
