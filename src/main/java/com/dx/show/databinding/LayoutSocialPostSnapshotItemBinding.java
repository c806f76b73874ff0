/*
 * Wraps a layout with a LinearLayout root and no referenced children; its only state is that root,
 * set once.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

public final class LayoutSocialPostSnapshotItemBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  public LayoutSocialPostSnapshotItemBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSocialPostSnapshotItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent, so the root keeps no container layout parameters and stays unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutSocialPostSnapshotItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutIds2.layout_social_post_snapshot_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSocialPostSnapshotItemBinding bind(@NonNull View rootView) {
    // Needed because casting null to LinearLayout does not fail, which would otherwise leave
    // rootView null despite its annotation.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException when the root is not a LinearLayout.
    return new LayoutSocialPostSnapshotItemBinding((LinearLayout) rootView);
  }
}
