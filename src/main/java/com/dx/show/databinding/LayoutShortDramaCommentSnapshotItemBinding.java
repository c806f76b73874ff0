/*
 * Holds a ConstraintLayout root and five views found by id beneath it, all fixed once by the
 * constructor. The inflate overloads build the tree from the layout resource and pass it to bind.
 * bind searches for each view in a fixed order and either returns a filled binding or throws an
 * exception that names the first id it could not find.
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

public final class LayoutShortDramaCommentSnapshotItemBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final View commentSnapshotBlock1;

  @NonNull
  public final View commentSnapshotBlock2;

  @NonNull
  public final View commentSnapshotBlock3;

  @NonNull
  public final View commentSnapshotBlock4;

  @NonNull
  public final View commentSnapshotBlock5;

  public LayoutShortDramaCommentSnapshotItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull View commentSnapshotBlock1, @NonNull View commentSnapshotBlock2,
      @NonNull View commentSnapshotBlock3, @NonNull View commentSnapshotBlock4,
      @NonNull View commentSnapshotBlock5) {
    this.rootView = rootView;
    this.commentSnapshotBlock1 = commentSnapshotBlock1;
    this.commentSnapshotBlock2 = commentSnapshotBlock2;
    this.commentSnapshotBlock3 = commentSnapshotBlock3;
    this.commentSnapshotBlock4 = commentSnapshotBlock4;
    this.commentSnapshotBlock5 = commentSnapshotBlock5;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutShortDramaCommentSnapshotItemBinding inflate(
      @NonNull LayoutInflater inflater) {
    // With a null parent the inflater cannot build layout parameters for the root, so the root's
    // layout attributes from the resource are dropped and the view is returned unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutShortDramaCommentSnapshotItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is always left to the step below, so the parent only supplies layout parameters
    // here; when attachToParent is true the parent must be non-null, as addView is called on it.
    View root = inflater.inflate(LayoutIds2.layout_short_drama_comment_snapshot_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutShortDramaCommentSnapshotItemBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before its search, so a break leaves id at the first missing view: if
    // blocks 1 and 2 are found but block 3 is not, the message names comment_snapshot_block_3 and
    // blocks 4 and 5 are never searched.
    missingId: {
      id = ResourceIds.comment_snapshot_block_1;
      View commentSnapshotBlock1 = ViewBindings.findChildViewById(rootView, id);
      if (commentSnapshotBlock1 == null) {
        break missingId;
      }

      id = ResourceIds.comment_snapshot_block_2;
      View commentSnapshotBlock2 = ViewBindings.findChildViewById(rootView, id);
      if (commentSnapshotBlock2 == null) {
        break missingId;
      }

      id = ResourceIds.comment_snapshot_block_3;
      View commentSnapshotBlock3 = ViewBindings.findChildViewById(rootView, id);
      if (commentSnapshotBlock3 == null) {
        break missingId;
      }

      id = ResourceIds.comment_snapshot_block_4;
      View commentSnapshotBlock4 = ViewBindings.findChildViewById(rootView, id);
      if (commentSnapshotBlock4 == null) {
        break missingId;
      }

      id = ResourceIds.comment_snapshot_block_5;
      View commentSnapshotBlock5 = ViewBindings.findChildViewById(rootView, id);
      if (commentSnapshotBlock5 == null) {
        break missingId;
      }

      // Throws ClassCastException if the given root is not a ConstraintLayout.
      return new LayoutShortDramaCommentSnapshotItemBinding((ConstraintLayout) rootView,
          commentSnapshotBlock1, commentSnapshotBlock2, commentSnapshotBlock3,
          commentSnapshotBlock4, commentSnapshotBlock5);
    }
    // Reached only through a break; the numeric id is resolved to its resource name so the message
    // is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
