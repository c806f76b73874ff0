/*
 * Gives a media-picking fragment typed, non-null references to the views of its layout, including
 * widgets from the picture library and the app's own title bar and complete-select view. inflate
 * builds the layout, attaches it only when asked, and passes the root to bind, which every path
 * goes through. bind checks eight children in a fixed order and throws on the first missing one,
 * so no field of a built binding is ever null. getRoot hands the ConstraintLayout back to the
 * fragment as its content view.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dx.show.ui.widgets.MediaSelectorCompleteSelectView;
import com.dx.show.ui.widgets.MediaSelectorTitleBar;
import com.luck.picture.lib.widget.BottomNavBar;
import com.luck.picture.lib.widget.MediumBoldTextView;
import com.luck.picture.lib.widget.RecyclerPreloadView;

public final class FragmentMediaSelectorBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final BottomNavBar bottomNavBar;

  @NonNull
  public final FrameLayout frameLayout;

  /**
   * Set from the view with id ResourceIds.selectorTextView, and frameLayout likewise comes from
   * selectorFrameLayout rather than from an id of its own name.
   */
  @NonNull
  public final TextView textView;

  @NonNull
  public final MediaSelectorCompleteSelectView completeSelectView;

  @NonNull
  public final RecyclerPreloadView recyclerPreloadView;

  @NonNull
  public final MediaSelectorTitleBar titleBar;

  @NonNull
  public final MediumBoldTextView firstBoldTextView;

  @NonNull
  public final MediumBoldTextView secondBoldTextView;

  public FragmentMediaSelectorBinding(@NonNull ConstraintLayout rootView,
      @NonNull BottomNavBar bottomNavBar, @NonNull FrameLayout frameLayout,
      @NonNull TextView textView, @NonNull MediaSelectorCompleteSelectView completeSelectView,
      @NonNull RecyclerPreloadView recyclerPreloadView, @NonNull MediaSelectorTitleBar titleBar,
      @NonNull MediumBoldTextView firstBoldTextView, @NonNull MediumBoldTextView secondBoldTextView) {
    this.rootView = rootView;
    this.bottomNavBar = bottomNavBar;
    this.frameLayout = frameLayout;
    this.textView = textView;
    this.completeSelectView = completeSelectView;
    this.recyclerPreloadView = recyclerPreloadView;
    this.titleBar = titleBar;
    this.firstBoldTextView = firstBoldTextView;
    this.secondBoldTextView = secondBoldTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMediaSelectorBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflating without a parent leaves the root detached and without container layout params; the
    // caller places getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMediaSelectorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the root itself; parent only shapes the layout params, and the
    // explicit addView below does the attaching, so a null parent with attachToParent true fails
    // there.
    View root = inflater.inflate(LayoutIds.fragmentMediaSelector, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMediaSelectorBinding bind(@NonNull View rootView) {
    // id always holds the view being looked up, so a missing one is reported by its name.
    int id;
    // Lookups run in field order and the first null breaks to the throw; for example, a layout
    // missing the title bar passes the first five checks, breaks at the sixth, and the message
    // names ResourceIds.titleBar even if the bold text views are also absent.
    missingId: {
      id = ResourceIds.bottomNavBar;
      // findChildViewById is generic, so the found view is cast to the declared widget type on
      // assignment; a view with this id but another class throws ClassCastException rather than
      // being reported as missing.
      BottomNavBar bottomNavBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavBar == null) {
        break missingId;
      }

      id = ResourceIds.selectorFrameLayout;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      id = ResourceIds.selectorTextView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = ResourceIds.completeSelectView;
      MediaSelectorCompleteSelectView completeSelectView = ViewBindings.findChildViewById(rootView, id);
      if (completeSelectView == null) {
        break missingId;
      }

      id = ResourceIds.recyclerPreloadView;
      RecyclerPreloadView recyclerPreloadView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerPreloadView == null) {
        break missingId;
      }

      id = ResourceIds.titleBar;
      MediaSelectorTitleBar titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = ResourceIds.firstBoldTextView;
      MediumBoldTextView firstBoldTextView = ViewBindings.findChildViewById(rootView, id);
      if (firstBoldTextView == null) {
        break missingId;
      }

      id = ResourceIds.secondBoldTextView;
      MediumBoldTextView secondBoldTextView = ViewBindings.findChildViewById(rootView, id);
      if (secondBoldTextView == null) {
        break missingId;
      }

      // The root cast assumes the layout's root element is a ConstraintLayout.
      return new FragmentMediaSelectorBinding((ConstraintLayout) rootView, bottomNavBar,
          frameLayout, textView, completeSelectView, recyclerPreloadView, titleBar,
          firstBoldTextView, secondBoldTextView);
    }
    // Reached only by a break, so id names the one view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
