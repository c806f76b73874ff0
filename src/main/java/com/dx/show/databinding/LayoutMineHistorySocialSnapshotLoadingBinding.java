/*
 * Keeps just the FrameLayout root of a layout with no bound children. The inflate overloads
 * inflate it, optionally add it to parent, and defer to bind, which checks for null before
 * casting.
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

public final class LayoutMineHistorySocialSnapshotLoadingBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  public LayoutMineHistorySocialSnapshotLoadingBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutMineHistorySocialSnapshotLoadingBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutMineHistorySocialSnapshotLoadingBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutIds2.layoutMineHistorySocialSnapshotLoading, parent, false);
    if (attachToParent) {
      // Calling with attachToParent true and a null parent fails here, so attaching needs a real
      // parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutMineHistorySocialSnapshotLoadingBinding bind(@NonNull View rootView) {
    // The only validation in bind: a null view throws with the message rootView, and a
    // non-FrameLayout throws ClassCastException at the cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new LayoutMineHistorySocialSnapshotLoadingBinding((FrameLayout) rootView);
  }
}
