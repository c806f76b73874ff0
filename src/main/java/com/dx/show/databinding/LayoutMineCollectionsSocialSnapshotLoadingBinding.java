/*
 * Holds only the FrameLayout root of a layout with no bound child views. Each inflate overload
 * builds the tree, adds it to parent on request, and passes it to bind, which rejects null and
 * then casts the root.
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

public final class LayoutMineCollectionsSocialSnapshotLoadingBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  public LayoutMineCollectionsSocialSnapshotLoadingBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutMineCollectionsSocialSnapshotLoadingBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutMineCollectionsSocialSnapshotLoadingBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutIds2.layoutMineCollectionsSocialSnapshotLoading, parent,
        false);
    if (attachToParent) {
      // Reached only with attachToParent true, which needs a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutMineCollectionsSocialSnapshotLoadingBinding bind(@NonNull View rootView) {
    // With no child lookups to fail first, this check is the single guard against a null root, and
    // the cast below throws ClassCastException for a root that is not a FrameLayout.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new LayoutMineCollectionsSocialSnapshotLoadingBinding((FrameLayout) rootView);
  }
}
