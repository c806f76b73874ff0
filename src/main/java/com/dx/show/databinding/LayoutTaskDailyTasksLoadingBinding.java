/*
 * Holds just the LinearLayout root of its layout resource, with no child references to look up.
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

public final class LayoutTaskDailyTasksLoadingBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  public LayoutTaskDailyTasksLoadingBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutTaskDailyTasksLoadingBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root is built without container layout parameters and returned
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutTaskDailyTasksLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done after inflation by addView, so attachToParent true requires a non-null
    // parent.
    View root = inflater.inflate(LayoutIds2.layout_task_daily_tasks_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutTaskDailyTasksLoadingBinding bind(@NonNull View rootView) {
    // Rejects null explicitly, since the cast below passes null through unchanged.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException for a root of another class.
    return new LayoutTaskDailyTasksLoadingBinding((LinearLayout) rootView);
  }
}
