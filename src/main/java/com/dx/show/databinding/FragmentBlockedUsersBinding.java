/*
 * Holds typed references into the blocked-users layout: inflate builds the view tree from the
 * layout resource and passes the root to bind, which looks up three required descendants under a
 * ConstraintLayout root. If any one is absent, bind throws before a binding is created.
 */
package com.dx.show.databinding;

import app.resources.ResourceIds;
import app.resources.LayoutIds;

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

public final class FragmentBlockedUsersBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout emptyState;

  @NonNull
  public final LinearLayout loadingState;

  @NonNull
  public final RecyclerView usersList;

  public FragmentBlockedUsersBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout emptyState, @NonNull LinearLayout loadingState,
      @NonNull RecyclerView usersList) {
    this.rootView = rootView;
    this.emptyState = emptyState;
    this.loadingState = loadingState;
    this.usersList = usersList;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBlockedUsersBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBlockedUsersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the parent create layout params without adding
    // the view; adding happens only through addView, so parent must be non-null whenever
    // attachToParent is true.
    View root = inflater.inflate(LayoutIds.fragment_blocked_users, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBlockedUsersBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing id is reported.
    int id;
    // A failed lookup breaks out of this labeled block while id still holds the id just tried, so
    // the error path knows which view was absent; reaching the return means all three were found.
    missingId: {
      id = ResourceIds.empty_layout;
      // The generic result is cast on assignment, so a view under this id that is not a
      // LinearLayout throws ClassCastException instead of yielding null.
      LinearLayout emptyState = ViewBindings.findChildViewById(rootView, id);
      if (emptyState == null) {
        break missingId;
      }

      id = ResourceIds.loading_layout;
      LinearLayout loadingState = ViewBindings.findChildViewById(rootView, id);
      if (loadingState == null) {
        break missingId;
      }

      id = ResourceIds.users_list;
      RecyclerView usersList = ViewBindings.findChildViewById(rootView, id);
      if (usersList == null) {
        break missingId;
      }

      return new FragmentBlockedUsersBinding((ConstraintLayout) rootView, emptyState, loadingState,
          usersList);
    }
    // getResourceName gives the full package:id/name form, so the message names the exact view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
