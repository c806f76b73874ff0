/*
 * Binds a layout that has a FrameLayout root and no child views to look up, so the binding's sole
 * content is that root. Both inflate overloads route through bind, which throws
 * NullPointerException for null and otherwise casts the view to FrameLayout.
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

public final class LayoutMineHistoryShortVideoSnapshotLoadingBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  public LayoutMineHistoryShortVideoSnapshotLoadingBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutMineHistoryShortVideoSnapshotLoadingBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutMineHistoryShortVideoSnapshotLoadingBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutIds2.layoutMineHistoryShortVideoSnapshotLoading, parent,
        false);
    if (attachToParent) {
      // parent is dereferenced here, so attachToParent true requires a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutMineHistoryShortVideoSnapshotLoadingBinding bind(@NonNull View rootView) {
    // A null root is reported by name here, since this binding performs no id lookups that could
    // fail before the cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new LayoutMineHistoryShortVideoSnapshotLoadingBinding((FrameLayout) rootView);
  }
}
