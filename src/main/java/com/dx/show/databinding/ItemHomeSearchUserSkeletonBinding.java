/*
 * Wraps a view tree inflated from LayoutIds2.item_home_search_user_skeleton. The tree has a
 * ConstraintLayout root and two plain View placeholders found by id. Callers either call inflate,
 * which builds the tree and hands it to bind, or call bind on a root they already have; both
 * routes end in the constructor, which only stores references. bind checks each required child in
 * turn and throws on the first one that is absent, so every binding it returns has non-null
 * fields.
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

public final class ItemHomeSearchUserSkeletonBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final View firstPlaceholder;

  @NonNull
  public final View secondPlaceholder;

  public ItemHomeSearchUserSkeletonBinding(@NonNull ConstraintLayout rootView,
      @NonNull View firstPlaceholder, @NonNull View secondPlaceholder) {
    this.rootView = rootView;
    this.firstPlaceholder = firstPlaceholder;
    this.secondPlaceholder = secondPlaceholder;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHomeSearchUserSkeletonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemHomeSearchUserSkeletonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent lets it supply layout parameters, while the false argument keeps the
    // inflater from attaching the view. The explicit addView below is the only attach, so
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(LayoutIds2.item_home_search_user_skeleton, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHomeSearchUserSkeletonBinding bind(@NonNull View rootView) {
    // The id of the last lookup is kept so a missing view can be reported by name.
    int id;
    missingId: {
      id = ResourceIds.firstPlaceholder;
      View firstPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (firstPlaceholder == null) {
        break missingId;
      }

      id = ResourceIds.secondPlaceholder;
      View secondPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (secondPlaceholder == null) {
        break missingId;
      }

      // Both lookups succeeded at this point. The cast requires the layout's root to be a
      // ConstraintLayout; any other root class fails with a ClassCastException instead of the
      // missing-view exception.
      return new ItemHomeSearchUserSkeletonBinding((ConstraintLayout) rootView, firstPlaceholder,
          secondPlaceholder);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
