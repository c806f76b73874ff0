/*
 * Holds only the FrameLayout root of a layout that binds no child views. Both inflate overloads
 * inflate it, optionally attach it to parent, and call bind, which rejects null and then casts to
 * FrameLayout.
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

public final class LayoutMineRelationUsersSnapshotLoadingBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  public LayoutMineRelationUsersSnapshotLoadingBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutMineRelationUsersSnapshotLoadingBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutMineRelationUsersSnapshotLoadingBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutIds2.layoutMineRelationUsersSnapshotLoading, parent, false);
    if (attachToParent) {
      // parent must be non-null here, as this branch runs only when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutMineRelationUsersSnapshotLoadingBinding bind(@NonNull View rootView) {
    // No lookups precede the cast, so this check alone reports a null root, with the message
    // rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new LayoutMineRelationUsersSnapshotLoadingBinding((FrameLayout) rootView);
  }
}
