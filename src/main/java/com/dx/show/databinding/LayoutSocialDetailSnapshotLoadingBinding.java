/*
 * Wraps a layout whose root is a FrameLayout and exposes no child views, so binding only checks
 * and casts the root.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

public final class LayoutSocialDetailSnapshotLoadingBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  public LayoutSocialDetailSnapshotLoadingBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSocialDetailSnapshotLoadingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutSocialDetailSnapshotLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching; attaching happens by hand and needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(LayoutIds2.layout_social_detail_snapshot_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSocialDetailSnapshotLoadingBinding bind(@NonNull View rootView) {
    // Casting null would succeed, so without this check a null root would produce a binding whose
    // rootView is null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a FrameLayout makes this cast throw ClassCastException.
    return new LayoutSocialDetailSnapshotLoadingBinding((FrameLayout) rootView);
  }
}
