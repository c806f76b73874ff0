/*
 * Holds only the LinearLayout root of its layout resource; inflating and binding do nothing beyond
 * creating, optionally attaching and casting that root.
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

public final class LayoutTaskCheckInRewardsLoadingBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  public LayoutTaskCheckInRewardsLoadingBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutTaskCheckInRewardsLoadingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutTaskCheckInRewardsLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that addView below decides attachment; with attachToParent true,
    // parent must be non-null.
    View root = inflater.inflate(LayoutIds2.layout_task_check_in_rewards_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutTaskCheckInRewardsLoadingBinding bind(@NonNull View rootView) {
    // A null root is rejected here because the cast below would let null through.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Fails with ClassCastException for a root that is not a LinearLayout.
    return new LayoutTaskCheckInRewardsLoadingBinding((LinearLayout) rootView);
  }
}
