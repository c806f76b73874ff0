/*
 * Wraps a layout whose root is a single LottieAnimationView. inflate creates it and bind checks
 * that root, then stores the same object in both fields. No child lookups take place, so bind
 * fails only on a null or wrongly typed root.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.airbnb.lottie.LottieAnimationView;

public final class ViewEmbeddedRefreshAnimationBinding implements ViewBinding {
  @NonNull
  public final LottieAnimationView rootView;

  @NonNull
  public final LottieAnimationView animationView;

  public ViewEmbeddedRefreshAnimationBinding(@NonNull LottieAnimationView rootView,
      @NonNull LottieAnimationView animationView) {
    this.rootView = rootView;
    this.animationView = animationView;
  }

  @Override
  @NonNull
  public LottieAnimationView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewEmbeddedRefreshAnimationBinding inflate(
      @NonNull LayoutInflater inflater) {
    // With no parent, the animation view is inflated without layout params from a container and is
    // left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewEmbeddedRefreshAnimationBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params. When attachToParent is true, the root is added on
    // the next line, so parent must be non-null.
    View root = inflater.inflate(LayoutIds2.viewEmbeddedRefreshAnimation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewEmbeddedRefreshAnimationBinding bind(@NonNull View rootView) {
    // Explicit check, since bind does no child lookup that would otherwise fail on a null root.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The animation view is the root itself, not a child, so rootView and animationView always
    // refer to the same object.
    LottieAnimationView animationView = (LottieAnimationView) rootView;

    return new ViewEmbeddedRefreshAnimationBinding((LottieAnimationView) rootView, animationView);
  }
}
