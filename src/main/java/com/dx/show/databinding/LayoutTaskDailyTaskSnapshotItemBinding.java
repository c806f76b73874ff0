/*
 * Keeps a ConstraintLayout root and five views with the ids task_snapshot_block_1 to
 * task_snapshot_block_5 in final fields. Callers either inflate the layout resource, which always
 * ends in bind, or call bind on an existing tree. bind searches the five ids in order and returns
 * a binding only when all are found.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class LayoutTaskDailyTaskSnapshotItemBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final View taskSnapshotBlock1;

  @NonNull
  public final View taskSnapshotBlock2;

  @NonNull
  public final View taskSnapshotBlock3;

  @NonNull
  public final View taskSnapshotBlock4;

  @NonNull
  public final View taskSnapshotBlock5;

  public LayoutTaskDailyTaskSnapshotItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull View taskSnapshotBlock1, @NonNull View taskSnapshotBlock2,
      @NonNull View taskSnapshotBlock3, @NonNull View taskSnapshotBlock4,
      @NonNull View taskSnapshotBlock5) {
    this.rootView = rootView;
    this.taskSnapshotBlock1 = taskSnapshotBlock1;
    this.taskSnapshotBlock2 = taskSnapshotBlock2;
    this.taskSnapshotBlock3 = taskSnapshotBlock3;
    this.taskSnapshotBlock4 = taskSnapshotBlock4;
    this.taskSnapshotBlock5 = taskSnapshotBlock5;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutTaskDailyTaskSnapshotItemBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means no container layout parameters for the root and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutTaskDailyTaskSnapshotItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout parameters; attachment happens through addView, which
    // needs a non-null parent if attachToParent is true.
    View root = inflater.inflate(LayoutIds2.layout_task_daily_task_snapshot_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutTaskDailyTaskSnapshotItemBinding bind(@NonNull View rootView) {
    int id;
    // Breaking out of this block skips the return and leaves id at the failed lookup; with blocks
    // 1 to 4 present and block 5 absent, every search runs and the message names
    // task_snapshot_block_5.
    missingId: {
      id = ResourceIds.task_snapshot_block_1;
      View taskSnapshotBlock1 = ViewBindings.findChildViewById(rootView, id);
      if (taskSnapshotBlock1 == null) {
        break missingId;
      }

      id = ResourceIds.task_snapshot_block_2;
      View taskSnapshotBlock2 = ViewBindings.findChildViewById(rootView, id);
      if (taskSnapshotBlock2 == null) {
        break missingId;
      }

      id = ResourceIds.task_snapshot_block_3;
      View taskSnapshotBlock3 = ViewBindings.findChildViewById(rootView, id);
      if (taskSnapshotBlock3 == null) {
        break missingId;
      }

      id = ResourceIds.task_snapshot_block_4;
      View taskSnapshotBlock4 = ViewBindings.findChildViewById(rootView, id);
      if (taskSnapshotBlock4 == null) {
        break missingId;
      }

      id = ResourceIds.task_snapshot_block_5;
      View taskSnapshotBlock5 = ViewBindings.findChildViewById(rootView, id);
      if (taskSnapshotBlock5 == null) {
        break missingId;
      }

      // Each field is non-null at this point; the cast still throws ClassCastException if the root
      // is not a ConstraintLayout.
      return new LayoutTaskDailyTaskSnapshotItemBinding((ConstraintLayout) rootView,
          taskSnapshotBlock1, taskSnapshotBlock2, taskSnapshotBlock3, taskSnapshotBlock4,
          taskSnapshotBlock5);
    }
    // The numeric id is resolved to its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
