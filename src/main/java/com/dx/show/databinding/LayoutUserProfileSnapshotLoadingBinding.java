/*
 * Binds a LinearLayout root to six views with ids profile_snapshot_block_1 to
 * profile_snapshot_block_6, stored in final fields set once by the constructor. Both inflate
 * overloads create the tree from the layout resource and then call bind. bind searches the six ids
 * in order and throws on the first absent one, so a binding it returns always has all six views.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class LayoutUserProfileSnapshotLoadingBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final View profileSnapshotBlock1;

  @NonNull
  public final View profileSnapshotBlock2;

  @NonNull
  public final View profileSnapshotBlock3;

  @NonNull
  public final View profileSnapshotBlock4;

  @NonNull
  public final View profileSnapshotBlock5;

  @NonNull
  public final View profileSnapshotBlock6;

  public LayoutUserProfileSnapshotLoadingBinding(@NonNull LinearLayout rootView,
      @NonNull View profileSnapshotBlock1, @NonNull View profileSnapshotBlock2,
      @NonNull View profileSnapshotBlock3, @NonNull View profileSnapshotBlock4,
      @NonNull View profileSnapshotBlock5, @NonNull View profileSnapshotBlock6) {
    this.rootView = rootView;
    this.profileSnapshotBlock1 = profileSnapshotBlock1;
    this.profileSnapshotBlock2 = profileSnapshotBlock2;
    this.profileSnapshotBlock3 = profileSnapshotBlock3;
    this.profileSnapshotBlock4 = profileSnapshotBlock4;
    this.profileSnapshotBlock5 = profileSnapshotBlock5;
    this.profileSnapshotBlock6 = profileSnapshotBlock6;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutUserProfileSnapshotLoadingBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root's layout attributes from the resource get no container to
    // apply to and the view is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutUserProfileSnapshotLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches by itself; the optional addView afterwards does, and it needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(LayoutIds2.layout_user_profile_snapshot_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutUserProfileSnapshotLoadingBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each search so that leaving this block through break keeps the id that
    // failed; for example, a layout missing profile_snapshot_block_2 stops after two searches, and
    // the exception names that id while blocks 3 to 6 stay unsearched.
    missingId: {
      id = ResourceIds.profile_snapshot_block_1;
      View profileSnapshotBlock1 = ViewBindings.findChildViewById(rootView, id);
      if (profileSnapshotBlock1 == null) {
        break missingId;
      }

      id = ResourceIds.profile_snapshot_block_2;
      View profileSnapshotBlock2 = ViewBindings.findChildViewById(rootView, id);
      if (profileSnapshotBlock2 == null) {
        break missingId;
      }

      id = ResourceIds.profile_snapshot_block_3;
      View profileSnapshotBlock3 = ViewBindings.findChildViewById(rootView, id);
      if (profileSnapshotBlock3 == null) {
        break missingId;
      }

      id = ResourceIds.profile_snapshot_block_4;
      View profileSnapshotBlock4 = ViewBindings.findChildViewById(rootView, id);
      if (profileSnapshotBlock4 == null) {
        break missingId;
      }

      id = ResourceIds.profile_snapshot_block_5;
      View profileSnapshotBlock5 = ViewBindings.findChildViewById(rootView, id);
      if (profileSnapshotBlock5 == null) {
        break missingId;
      }

      id = ResourceIds.profile_snapshot_block_6;
      View profileSnapshotBlock6 = ViewBindings.findChildViewById(rootView, id);
      if (profileSnapshotBlock6 == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout, even when all six views were
      // found.
      return new LayoutUserProfileSnapshotLoadingBinding((LinearLayout) rootView,
          profileSnapshotBlock1, profileSnapshotBlock2, profileSnapshotBlock3,
          profileSnapshotBlock4, profileSnapshotBlock5, profileSnapshotBlock6);
    }
    // Only reachable via break; resolves the numeric id to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
