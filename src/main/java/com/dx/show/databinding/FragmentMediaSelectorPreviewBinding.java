/*
 * Gives a media preview fragment typed, non-null references to the views of its layout: a preview
 * nav bar, a library MagicalView, a button, two frame containers, text views, a complete-select
 * view, a plain View and a preview title bar. inflate creates the layout and delegates to bind,
 * and bind is also used directly on a root inflated elsewhere. bind resolves eleven children in a
 * fixed order and throws on the first that is absent, naming its id, so a returned binding always
 * has every field filled. getRoot exposes the ConstraintLayout that contains them.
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
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dx.show.ui.widgets.MediaSelectorCompleteSelectView;
import com.dx.show.ui.widgets.MediaSelectorPreviewTitleBar;
import com.luck.picture.lib.magical.MagicalView;
import com.luck.picture.lib.widget.MediumBoldTextView;
import com.luck.picture.lib.widget.PreviewBottomNavBar;

public final class FragmentMediaSelectorPreviewBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Set from ResourceIds.bottomNavBar and previewTitleBar from ResourceIds.titleBar, the same ids
   * the selector binding uses; each bind searches only under the root it is given, so the two
   * layouts do not clash, but here those views must be the preview widget classes.
   */
  @NonNull
  public final PreviewBottomNavBar previewBottomNavBar;

  @NonNull
  public final MagicalView magicalView;

  @NonNull
  public final AppCompatImageButton imageButton;

  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final FrameLayout secondFrameLayout;

  @NonNull
  public final TextView textView;

  @NonNull
  public final MediaSelectorCompleteSelectView completeSelectView;

  @NonNull
  public final MediumBoldTextView firstBoldTextView;

  @NonNull
  public final MediumBoldTextView secondBoldTextView;

  /**
   * Typed as plain View, so whatever class the layout uses for ResourceIds.view is accepted; only
   * its absence fails.
   */
  @NonNull
  public final View view;

  @NonNull
  public final MediaSelectorPreviewTitleBar previewTitleBar;

  public FragmentMediaSelectorPreviewBinding(@NonNull ConstraintLayout rootView,
      @NonNull PreviewBottomNavBar previewBottomNavBar, @NonNull MagicalView magicalView,
      @NonNull AppCompatImageButton imageButton, @NonNull FrameLayout frameLayout,
      @NonNull FrameLayout secondFrameLayout, @NonNull TextView textView,
      @NonNull MediaSelectorCompleteSelectView completeSelectView,
      @NonNull MediumBoldTextView firstBoldTextView, @NonNull MediumBoldTextView secondBoldTextView,
      @NonNull View view, @NonNull MediaSelectorPreviewTitleBar previewTitleBar) {
    this.rootView = rootView;
    this.previewBottomNavBar = previewBottomNavBar;
    this.magicalView = magicalView;
    this.imageButton = imageButton;
    this.frameLayout = frameLayout;
    this.secondFrameLayout = secondFrameLayout;
    this.textView = textView;
    this.completeSelectView = completeSelectView;
    this.firstBoldTextView = firstBoldTextView;
    this.secondBoldTextView = secondBoldTextView;
    this.view = view;
    this.previewTitleBar = previewTitleBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMediaSelectorPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means no container layout params and no attachment; the caller adds getRoot()
    // where it belongs.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMediaSelectorPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that attaching happens only through the addView below; that call
    // requires parent to be non-null when attachToParent is true.
    View root = inflater.inflate(LayoutIds.fragmentMediaSelectorPreview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMediaSelectorPreviewBinding bind(@NonNull View rootView) {
    // id always holds the view being looked up, so a missing one is reported by its name.
    int id;
    // Eleven lookups run in this order, and any null jumps straight to the throw; if the image
    // button and the plain view are both missing, the image button is checked third and the plain
    // view tenth, so the message names ResourceIds.imageButton.
    missingId: {
      id = ResourceIds.bottomNavBar;
      PreviewBottomNavBar previewBottomNavBar = ViewBindings.findChildViewById(rootView, id);
      if (previewBottomNavBar == null) {
        break missingId;
      }

      id = ResourceIds.magicalView;
      MagicalView magicalView = ViewBindings.findChildViewById(rootView, id);
      if (magicalView == null) {
        break missingId;
      }

      id = ResourceIds.imageButton;
      // The generic lookup's result is cast to AppCompatImageButton on assignment, so a view of
      // another class under this id throws ClassCastException instead of the missing-view error.
      AppCompatImageButton imageButton = ViewBindings.findChildViewById(rootView, id);
      if (imageButton == null) {
        break missingId;
      }

      id = ResourceIds.previewFrameLayout;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      id = ResourceIds.secondPreviewFrameLayout;
      FrameLayout secondFrameLayout = ViewBindings.findChildViewById(rootView, id);
      if (secondFrameLayout == null) {
        break missingId;
      }

      id = ResourceIds.previewTextView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = ResourceIds.completeSelectView;
      MediaSelectorCompleteSelectView completeSelectView = ViewBindings.findChildViewById(rootView, id);
      if (completeSelectView == null) {
        break missingId;
      }

      id = ResourceIds.firstPreviewBoldTextView;
      MediumBoldTextView firstBoldTextView = ViewBindings.findChildViewById(rootView, id);
      if (firstBoldTextView == null) {
        break missingId;
      }

      id = ResourceIds.secondPreviewBoldTextView;
      MediumBoldTextView secondBoldTextView = ViewBindings.findChildViewById(rootView, id);
      if (secondBoldTextView == null) {
        break missingId;
      }

      id = ResourceIds.view;
      View view = ViewBindings.findChildViewById(rootView, id);
      if (view == null) {
        break missingId;
      }

      id = ResourceIds.titleBar;
      MediaSelectorPreviewTitleBar previewTitleBar = ViewBindings.findChildViewById(rootView, id);
      if (previewTitleBar == null) {
        break missingId;
      }

      // Casting the root requires the layout's top element to be a ConstraintLayout; a different
      // root throws ClassCastException here.
      return new FragmentMediaSelectorPreviewBinding((ConstraintLayout) rootView,
          previewBottomNavBar, magicalView, imageButton, frameLayout, secondFrameLayout, textView,
          completeSelectView, firstBoldTextView, secondBoldTextView, view, previewTitleBar);
    }
    // Only a break gets here, so id still holds the lookup that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
