/*
 * Binds the life flight list snapshot loading layout, whose root is a LinearLayout; no child
 * references are kept. Both inflate overloads inflate
 * LayoutIds2.layoutLifeFlightListSnapshotLoading and pass the root to bind, which only checks for
 * null and casts.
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

public final class LayoutLifeFlightListSnapshotLoadingBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  public LayoutLifeFlightListSnapshotLoadingBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutLifeFlightListSnapshotLoadingBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutLifeFlightListSnapshotLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach; the branch below does, and it needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(LayoutIds2.layoutLifeFlightListSnapshotLoading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutLifeFlightListSnapshotLoadingBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast throws ClassCastException if the root is not a LinearLayout.
    return new LayoutLifeFlightListSnapshotLoadingBinding((LinearLayout) rootView);
  }
}
