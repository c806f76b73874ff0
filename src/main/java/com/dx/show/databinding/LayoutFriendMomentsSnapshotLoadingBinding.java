/*
 * Binds the friend moments snapshot loading layout: a FrameLayout root with a loading icon, two
 * ConstraintLayout placeholders and three bar views. Inflation from
 * LayoutIds2.layoutFriendMomentsSnapshotLoading ends in bind. bind searches for six children in
 * order and builds the binding only after every one is found. Nothing here changes the views; the
 * binding only stores references to them.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class LayoutFriendMomentsSnapshotLoadingBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final ImageView loadingIcon;

  @NonNull
  public final ConstraintLayout firstPlaceholder;

  @NonNull
  public final ConstraintLayout secondPlaceholder;

  @NonNull
  public final View firstBar;

  @NonNull
  public final View secondBar;

  @NonNull
  public final View thirdBar;

  /**
   * Accepts the views without checking them; bind is what ensures none is missing.
   */
  public LayoutFriendMomentsSnapshotLoadingBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView loadingIcon, @NonNull ConstraintLayout firstPlaceholder,
      @NonNull ConstraintLayout secondPlaceholder, @NonNull View firstBar,
      @NonNull View secondBar, @NonNull View thirdBar) {
    this.rootView = rootView;
    this.loadingIcon = loadingIcon;
    this.firstPlaceholder = firstPlaceholder;
    this.secondPlaceholder = secondPlaceholder;
    this.firstBar = firstBar;
    this.secondBar = secondBar;
    this.thirdBar = thirdBar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutFriendMomentsSnapshotLoadingBinding inflate(
      @NonNull LayoutInflater inflater) {
    // No parent is given, so the returned root is detached and carries no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutFriendMomentsSnapshotLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by hand below so that bind gets the inflated root; if the inflater
    // attached, this call would return the parent instead. A true attachToParent needs a non-null
    // parent.
    View root = inflater.inflate(LayoutIds2.layoutFriendMomentsSnapshotLoading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutFriendMomentsSnapshotLoadingBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its id.
    int id;
    missingId: {
      id = ResourceIds.loadingIcon;
      ImageView loadingIcon = ViewBindings.findChildViewById(rootView, id);
      if (loadingIcon == null) {
        break missingId;
      }

      id = ResourceIds.firstPlaceholder;
      ConstraintLayout firstPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (firstPlaceholder == null) {
        break missingId;
      }

      id = ResourceIds.secondPlaceholder;
      ConstraintLayout secondPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (secondPlaceholder == null) {
        break missingId;
      }

      // The three bars are typed as plain View, so a view of any kind with these ids satisfies the
      // lookup.
      id = ResourceIds.firstBar;
      View firstBar = ViewBindings.findChildViewById(rootView, id);
      if (firstBar == null) {
        break missingId;
      }

      id = ResourceIds.secondBar;
      View secondBar = ViewBindings.findChildViewById(rootView, id);
      if (secondBar == null) {
        break missingId;
      }

      id = ResourceIds.thirdBar;
      View thirdBar = ViewBindings.findChildViewById(rootView, id);
      if (thirdBar == null) {
        break missingId;
      }

      // Reached only when all six lookups succeeded; the cast needs the root to be a FrameLayout.
      return new LayoutFriendMomentsSnapshotLoadingBinding((FrameLayout) rootView, loadingIcon,
          firstPlaceholder, secondPlaceholder, firstBar, secondBar, thirdBar);
    }
    // For a layout whose secondPlaceholder is absent, id is ResourceIds.secondPlaceholder here,
    // and firstBar through thirdBar were never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
