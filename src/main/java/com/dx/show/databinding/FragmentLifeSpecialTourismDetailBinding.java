/*
 * Gives a fragment typed, non-null references to the views of one layout, so it does not have to
 * look them up itself. A caller either passes an inflater to inflate, which builds the layout and
 * hands the new root to bind, or passes a root it has already inflated straight to bind. bind
 * looks up six child views in a fixed order and stops at the first one that is missing, so a
 * binding is only ever built with every field set. getRoot returns the ConstraintLayout that the
 * other views sit under.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentLifeSpecialTourismDetailBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout layoutBack;

  /**
   * Set from the view with id ResourceIds.secondLayout, and tvTitle and tvState are set from
   * firstTextView and secondTextView, so the field names do not follow the ids.
   */
  @NonNull
  public final LinearLayout layoutHeader;

  @NonNull
  public final ProgressBar progressLoading;

  @NonNull
  public final RecyclerView rvDetailImages;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvState;

  public FragmentLifeSpecialTourismDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout frameLayout, @NonNull LinearLayout linearLayout,
      @NonNull ProgressBar progressBar, @NonNull RecyclerView recyclerView,
      @NonNull TextView firstTextView, @NonNull TextView secondTextView) {
    this.rootView = rootView;
    this.layoutBack = frameLayout;
    this.layoutHeader = linearLayout;
    this.progressLoading = progressBar;
    this.rvDetailImages = recyclerView;
    this.tvTitle = firstTextView;
    this.tvState = secondTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLifeSpecialTourismDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the inflater creates no layout params for the root, and the root is not
    // attached to anything, so the caller must add getRoot() to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLifeSpecialTourismDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false, so parent, if given, only supplies layout params and
    // attaching happens below; parent must be non-null whenever attachToParent is true, because
    // addView is called on it.
    View root = inflater.inflate(LayoutIds.fragmentLifeSpecialTourismDetail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLifeSpecialTourismDetailBinding bind(@NonNull View rootView) {
    // id always holds the view being looked up, so a missing one is reported by its name.
    int id;
    // Each failed lookup breaks past the return to the throw below, so reaching the return proves
    // all six views exist; if both the progress bar and the list are missing, the progressBar
    // check breaks first and only its id is reported.
    missingId: {
      id = ResourceIds.frameLayout;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      id = ResourceIds.secondLayout;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = ResourceIds.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = ResourceIds.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = ResourceIds.firstTextView;
      TextView firstTextView = ViewBindings.findChildViewById(rootView, id);
      if (firstTextView == null) {
        break missingId;
      }

      id = ResourceIds.secondTextView;
      TextView secondTextView = ViewBindings.findChildViewById(rootView, id);
      if (secondTextView == null) {
        break missingId;
      }

      // The cast needs the layout's root to be a ConstraintLayout; any other root type throws
      // ClassCastException here, even after every child was found.
      return new FragmentLifeSpecialTourismDetailBinding((ConstraintLayout) rootView, frameLayout,
          linearLayout, progressBar, recyclerView, firstTextView, secondTextView);
    }
    // getResourceName turns the numeric id into its package:type/name form so the message is
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
