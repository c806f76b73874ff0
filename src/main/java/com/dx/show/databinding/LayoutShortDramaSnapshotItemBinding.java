/*
 * Binds a ConstraintLayout root to three views, those with ids drama_snapshot_block_1, _3 and _5;
 * no other ids are checked or kept. Inflating always goes through bind, which fails on the first
 * of the three that is absent.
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

public final class LayoutShortDramaSnapshotItemBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final View dramaSnapshotBlock1;

  @NonNull
  public final View dramaSnapshotBlock3;

  @NonNull
  public final View dramaSnapshotBlock5;

  public LayoutShortDramaSnapshotItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull View dramaSnapshotBlock1, @NonNull View dramaSnapshotBlock3,
      @NonNull View dramaSnapshotBlock5) {
    this.rootView = rootView;
    this.dramaSnapshotBlock1 = dramaSnapshotBlock1;
    this.dramaSnapshotBlock3 = dramaSnapshotBlock3;
    this.dramaSnapshotBlock5 = dramaSnapshotBlock5;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutShortDramaSnapshotItemBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is created without container layout parameters and left
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutShortDramaSnapshotItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done manually after inflation; a true attachToParent with a null parent fails
    // on addView.
    View root = inflater.inflate(LayoutIds2.layout_short_drama_snapshot_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutShortDramaSnapshotItemBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order 1, 3, 5 and id is updated before each, so the exception names
    // whichever of these is found missing first; if only block 5 is absent, blocks 1 and 3 are
    // found and the message names drama_snapshot_block_5.
    missingId: {
      id = ResourceIds.drama_snapshot_block_1;
      View dramaSnapshotBlock1 = ViewBindings.findChildViewById(rootView, id);
      if (dramaSnapshotBlock1 == null) {
        break missingId;
      }

      id = ResourceIds.drama_snapshot_block_3;
      View dramaSnapshotBlock3 = ViewBindings.findChildViewById(rootView, id);
      if (dramaSnapshotBlock3 == null) {
        break missingId;
      }

      id = ResourceIds.drama_snapshot_block_5;
      View dramaSnapshotBlock5 = ViewBindings.findChildViewById(rootView, id);
      if (dramaSnapshotBlock5 == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout makes this cast throw ClassCastException.
      return new LayoutShortDramaSnapshotItemBinding((ConstraintLayout) rootView,
          dramaSnapshotBlock1, dramaSnapshotBlock3, dramaSnapshotBlock5);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
