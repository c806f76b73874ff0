/*
 * Binds the fragment_my_groups layout, rooted at a ConstraintLayout, to a left panel, a right
 * panel and a list. inflate builds the tree and passes its root to bind. bind looks up the three
 * children by id in order and throws with the first missing one's resource name. Otherwise it
 * hands them to the constructor.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentMyGroupsBinding implements ViewBinding {
  /**
   * The layout root returned by getRoot; it is cast in bind, not looked up.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout myGroupsLeftPanel;

  @NonNull
  public final LinearLayout myGroupsRightPanel;

  @NonNull
  public final RecyclerView myGroupsList;

  /**
   * Stores the views without checks; only bind verifies that they exist.
   */
  public FragmentMyGroupsBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout myGroupsLeftPanel, @NonNull LinearLayout myGroupsRightPanel,
      @NonNull RecyclerView myGroupsList) {
    this.rootView = rootView;
    this.myGroupsLeftPanel = myGroupsLeftPanel;
    this.myGroupsRightPanel = myGroupsRightPanel;
    this.myGroupsList = myGroupsList;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMyGroupsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMyGroupsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; attaching is done afterwards and needs a non-null
    // parent.
    View root = inflater.inflate(LayoutIds2.fragment_my_groups, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMyGroupsBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    // id is set before each lookup, so after a break it names the view that was not found; if both
    // header_container and my_groups_list are absent, header_container is reported.
    missingId: {
      id = ResourceIds.header_container;
      LinearLayout myGroupsLeftPanel = ViewBindings.findChildViewById(rootView, id);
      if (myGroupsLeftPanel == null) {
        break missingId;
      }

      id = ResourceIds.body_container;
      LinearLayout myGroupsRightPanel = ViewBindings.findChildViewById(rootView, id);
      if (myGroupsRightPanel == null) {
        break missingId;
      }

      id = ResourceIds.my_groups_list;
      // A view of another class under this id throws ClassCastException here instead of breaking
      // out.
      RecyclerView myGroupsList = ViewBindings.findChildViewById(rootView, id);
      if (myGroupsList == null) {
        break missingId;
      }

      // Reached only when all three lookups succeeded.
      return new FragmentMyGroupsBinding((ConstraintLayout) rootView, myGroupsLeftPanel,
          myGroupsRightPanel, myGroupsList);
    }
    // Reports the missing view by its full resource name and throws, so no partial binding is
    // returned.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
