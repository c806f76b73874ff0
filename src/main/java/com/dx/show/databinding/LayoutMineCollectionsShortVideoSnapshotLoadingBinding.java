/*
 * Wraps a layout whose root is a FrameLayout and which binds no child views, so the binding holds
 * only that root. Both inflate overloads inflate the layout, optionally add it to parent, and hand
 * it to bind, which casts it to FrameLayout.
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

public final class LayoutMineCollectionsShortVideoSnapshotLoadingBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  public LayoutMineCollectionsShortVideoSnapshotLoadingBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutMineCollectionsShortVideoSnapshotLoadingBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutMineCollectionsShortVideoSnapshotLoadingBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutIds2.layoutMineCollectionsShortVideoSnapshotLoading, parent,
        false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutMineCollectionsShortVideoSnapshotLoadingBinding bind(@NonNull View rootView) {
    // No id lookups run here, so this explicit check is what reports a null root, with the message
    // rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new LayoutMineCollectionsShortVideoSnapshotLoadingBinding((FrameLayout) rootView);
  }
}
