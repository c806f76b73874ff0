/*
 * Wraps the root of a loading layout that exposes no child views, so bind only checks the root for
 * null and casts it. The inflate overloads create that layout and pass its root to bind.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

public final class LayoutLifeServiceSnapshotLoadingBinding implements ViewBinding {
  @NonNull
  public final NestedScrollView rootView;

  public LayoutLifeServiceSnapshotLoadingBinding(@NonNull NestedScrollView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutLifeServiceSnapshotLoadingBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutLifeServiceSnapshotLoadingBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutIds2.layout_life_service_snapshot_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutLifeServiceSnapshotLoadingBinding bind(@NonNull View rootView) {
    // This explicit check gives a NullPointerException with the message rootView even to callers
    // that ignore the @NonNull contract.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the root is not a NestedScrollView.
    return new LayoutLifeServiceSnapshotLoadingBinding((NestedScrollView) rootView);
  }
}
