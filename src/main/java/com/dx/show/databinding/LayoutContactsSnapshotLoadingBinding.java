/*
 * Binds the contacts snapshot loading layout. inflate loads it and delegates to bind, which looks
 * up three skeleton views by id and wraps them with the root FrameLayout. This binding has no
 * container field. The skeletons are typed as plain View, so any view class with the right id is
 * accepted. A missing skeleton makes bind throw a NullPointerException naming the first absent id.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class LayoutContactsSnapshotLoadingBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final View skeletonOne;

  @NonNull
  public final View skeletonTwo;

  @NonNull
  public final View skeletonThree;

  public LayoutContactsSnapshotLoadingBinding(@NonNull FrameLayout rootView,
      @NonNull View skeletonOne, @NonNull View skeletonTwo, @NonNull View skeletonThree) {
    this.rootView = rootView;
    this.skeletonOne = skeletonOne;
    this.skeletonTwo = skeletonTwo;
    this.skeletonThree = skeletonThree;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutContactsSnapshotLoadingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutContactsSnapshotLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent gives the root its layout parameters without attaching it. The separate addView
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(LayoutIds2.layout_contacts_snapshot_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutContactsSnapshotLoadingBinding bind(@NonNull View rootView) {
    int id;
    // Leaves the block with the id of the first missing child view.
    missingId: {
      // Lookups run one, two, three. For example, if only snapshot_skeleton_two is absent,
      // skeleton one is found, id becomes snapshot_skeleton_two, and the third id is never
      // checked.
      id = ResourceIds.snapshot_skeleton_one;
      View skeletonOne = ViewBindings.findChildViewById(rootView, id);
      if (skeletonOne == null) {
        break missingId;
      }

      id = ResourceIds.snapshot_skeleton_two;
      View skeletonTwo = ViewBindings.findChildViewById(rootView, id);
      if (skeletonTwo == null) {
        break missingId;
      }

      id = ResourceIds.snapshot_skeleton_three;
      View skeletonThree = ViewBindings.findChildViewById(rootView, id);
      if (skeletonThree == null) {
        break missingId;
      }

      // The FrameLayout cast happens here, after all three lookups. A root of another class
      // therefore throws ClassCastException only once every skeleton has been found.
      return new LayoutContactsSnapshotLoadingBinding((FrameLayout) rootView, skeletonOne,
          skeletonTwo, skeletonThree);
    }
    // Reached only by a break, so id is always the id of the skeleton whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
