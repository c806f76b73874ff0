/*
 * Binds the fragment_mine_social_tab layout, rooted at a ConstraintLayout, to typed fields.
 * inflate builds the tree and hands its root to bind. bind uses the root as mstLayout and looks up
 * three children by id in order. It throws, naming the first id it cannot find, instead of
 * returning a partial binding.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentMineSocialTabBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Refers to the root itself, not to a separately found child.
   */
  @NonNull
  public final ConstraintLayout mstLayout;

  /**
   * Bound under state_layout, the same id the short-video tab uses; each bind searches only the
   * tree under its own rootView, so the two layouts do not clash.
   */
  @NonNull
  public final LinearLayout msvState;

  @NonNull
  public final RecyclerView rvGrid;

  @NonNull
  public final TextView tvTitle;

  public FragmentMineSocialTabBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout mstLayout, @NonNull LinearLayout msvState,
      @NonNull RecyclerView rvGrid, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.mstLayout = mstLayout;
    this.msvState = msvState;
    this.rvGrid = rvGrid;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMineSocialTabBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMineSocialTabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; attaching happens afterwards and needs a non-null
    // parent.
    View root = inflater.inflate(LayoutIds2.fragment_mine_social_tab, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMineSocialTabBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    missingId: {
      // Assigned before id; every later break follows an id assignment, so the throw path never
      // reads an unset id.
      ConstraintLayout mstLayout = (ConstraintLayout) rootView;

      id = ResourceIds.state_layout;
      LinearLayout msvState = ViewBindings.findChildViewById(rootView, id);
      if (msvState == null) {
        break missingId;
      }

      // A non-RecyclerView under social_list throws ClassCastException at this assignment rather
      // than being reported as missing.
      id = ResourceIds.social_list;
      RecyclerView rvGrid = ViewBindings.findChildViewById(rootView, id);
      if (rvGrid == null) {
        break missingId;
      }

      id = ResourceIds.title_text;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new FragmentMineSocialTabBinding((ConstraintLayout) rootView, mstLayout, msvState,
          rvGrid, tvTitle);
    }
    // Converts the failed id to its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
