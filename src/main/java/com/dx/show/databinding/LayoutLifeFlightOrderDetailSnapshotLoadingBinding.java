/*
 * Binds the life flight order detail snapshot loading layout, whose root is a ScrollView and which
 * exposes no child views. Inflation from LayoutIds2.layoutLifeFlightOrderDetailSnapshotLoading
 * passes the root to bind, which rejects null and casts it.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

public final class LayoutLifeFlightOrderDetailSnapshotLoadingBinding implements ViewBinding {
  @NonNull
  public final ScrollView rootView;

  public LayoutLifeFlightOrderDetailSnapshotLoadingBinding(@NonNull ScrollView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutLifeFlightOrderDetailSnapshotLoadingBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutLifeFlightOrderDetailSnapshotLoadingBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is kept false so the layout root, not the parent, is returned. A true attachToParent
    // then adds the root by hand and needs a non-null parent.
    View root = inflater.inflate(LayoutIds2.layoutLifeFlightOrderDetailSnapshotLoading, parent,
        false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutLifeFlightOrderDetailSnapshotLoadingBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any type other than ScrollView makes this cast throw ClassCastException.
    return new LayoutLifeFlightOrderDetailSnapshotLoadingBinding((ScrollView) rootView);
  }
}
