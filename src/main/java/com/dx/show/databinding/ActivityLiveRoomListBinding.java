/*
 * Holds typed references to the views of the layout at LayoutIds2.j, whose root is a LinearLayout.
 * Either inflate method inflates that layout and hands its root to bind, which finds the four
 * child views by their ResourceIds values and throws a NullPointerException naming the first one
 * it cannot find. All fields are final and set once by the constructor, so a binding always points
 * at the tree it was built from.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dx.show.ui.widgets.DefaultEmptyStateView;
import com.dx.show.ui.widgets.EmbeddedRefreshLoadLayout;

public final class ActivityLiveRoomListBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final EmbeddedRefreshLoadLayout refreshLoadLayout;

  @NonNull
  public final RecyclerView roomList;

  @NonNull
  public final DefaultEmptyStateView emptyStateView;

  public ActivityLiveRoomListBinding(@NonNull LinearLayout rootView, @NonNull ImageView imageView,
      @NonNull EmbeddedRefreshLoadLayout refreshLoadLayout, @NonNull RecyclerView roomList,
      @NonNull DefaultEmptyStateView emptyStateView) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.refreshLoadLayout = refreshLoadLayout;
    this.roomList = roomList;
    this.emptyStateView = emptyStateView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLiveRoomListBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root gets no layout params from a container and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLiveRoomListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Giving the parent with false lets the inflater build layout params that fit the parent
    // without attaching; attaching is left to the next step.
    View root = inflater.inflate(LayoutIds2.j, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLiveRoomListBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      // Each lookup sets id before it runs, so after a break id holds the id of the view that came
      // back null; for example, if K3 is found but Jg is not, the message names Jg.
      id = ResourceIds.K3;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = ResourceIds.Jg;
      EmbeddedRefreshLoadLayout refreshLoadLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLoadLayout == null) {
        break missingId;
      }

      id = ResourceIds.ci;
      RecyclerView roomList = ViewBindings.findChildViewById(rootView, id);
      if (roomList == null) {
        break missingId;
      }

      id = ResourceIds.Wm;
      DefaultEmptyStateView emptyStateView = ViewBindings.findChildViewById(rootView, id);
      if (emptyStateView == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout.
      return new ActivityLiveRoomListBinding((LinearLayout) rootView, imageView, refreshLoadLayout,
          roomList, emptyStateView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
