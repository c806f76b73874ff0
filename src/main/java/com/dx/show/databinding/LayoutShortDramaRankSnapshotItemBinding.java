/*
 * Binds a ConstraintLayout root to five views with the drama_snapshot_block ids, kept in final
 * fields set only by the constructor. Inflation from the layout resource always ends in bind,
 * which checks the five ids from 1 to 5 in turn and stops at the first one it cannot find.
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

public final class LayoutShortDramaRankSnapshotItemBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final View dramaSnapshotBlock1;

  @NonNull
  public final View dramaSnapshotBlock2;

  @NonNull
  public final View dramaSnapshotBlock3;

  @NonNull
  public final View dramaSnapshotBlock4;

  @NonNull
  public final View dramaSnapshotBlock5;

  public LayoutShortDramaRankSnapshotItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull View dramaSnapshotBlock1, @NonNull View dramaSnapshotBlock2,
      @NonNull View dramaSnapshotBlock3, @NonNull View dramaSnapshotBlock4,
      @NonNull View dramaSnapshotBlock5) {
    this.rootView = rootView;
    this.dramaSnapshotBlock1 = dramaSnapshotBlock1;
    this.dramaSnapshotBlock2 = dramaSnapshotBlock2;
    this.dramaSnapshotBlock3 = dramaSnapshotBlock3;
    this.dramaSnapshotBlock4 = dramaSnapshotBlock4;
    this.dramaSnapshotBlock5 = dramaSnapshotBlock5;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutShortDramaRankSnapshotItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root gets no layout parameters from a container and is not attached
    // to one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutShortDramaRankSnapshotItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, is only used to create suitable layout parameters; attachToRoot
    // stays false and the explicit addView below does the attaching, which requires a non-null
    // parent whenever attachToParent is true.
    View root = inflater.inflate(LayoutIds2.layout_short_drama_rank_snapshot_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutShortDramaRankSnapshotItemBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block turns every failed lookup into a jump past the return, with id still set
    // to the id that failed; for instance a missing drama_snapshot_block_4 stops the search there,
    // so block 5 is not looked up.
    missingId: {
      id = ResourceIds.drama_snapshot_block_1;
      View dramaSnapshotBlock1 = ViewBindings.findChildViewById(rootView, id);
      if (dramaSnapshotBlock1 == null) {
        break missingId;
      }

      id = ResourceIds.drama_snapshot_block_2;
      View dramaSnapshotBlock2 = ViewBindings.findChildViewById(rootView, id);
      if (dramaSnapshotBlock2 == null) {
        break missingId;
      }

      id = ResourceIds.drama_snapshot_block_3;
      View dramaSnapshotBlock3 = ViewBindings.findChildViewById(rootView, id);
      if (dramaSnapshotBlock3 == null) {
        break missingId;
      }

      id = ResourceIds.drama_snapshot_block_4;
      View dramaSnapshotBlock4 = ViewBindings.findChildViewById(rootView, id);
      if (dramaSnapshotBlock4 == null) {
        break missingId;
      }

      id = ResourceIds.drama_snapshot_block_5;
      View dramaSnapshotBlock5 = ViewBindings.findChildViewById(rootView, id);
      if (dramaSnapshotBlock5 == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout makes this cast throw ClassCastException even when
      // all five views were found.
      return new LayoutShortDramaRankSnapshotItemBinding((ConstraintLayout) rootView,
          dramaSnapshotBlock1, dramaSnapshotBlock2, dramaSnapshotBlock3, dramaSnapshotBlock4,
          dramaSnapshotBlock5);
    }
    // Only reached through a break; the numeric id becomes its resource name for the thrown
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
