/*
 * Binds the views of the live-page feed item layout into one object of final, typed, non-null
 * fields. Callers either inflate the layout through an inflate overload or pass an already
 * inflated view to bind. Both paths end in bind, which looks up ten child views by resource ID and
 * fails on the first one that is absent. The instance holds no state beyond these references, so
 * it can be kept for as long as the view tree lives.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemFeedLivePageBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final AppCompatTextView titleText;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final ImageView avatarImage;

  @NonNull
  public final ImageView coverImage;

  @NonNull
  public final LinearLayout actionsLayout;

  @NonNull
  public final FrameLayout contentFrame;

  @NonNull
  public final ProgressBar loadingBar;

  @NonNull
  public final AppCompatTextView statusText;

  /**
   * Filled from the view with ID ResourceIds.subtitleText, not from an ID named after this field.
   */
  @NonNull
  public final TextView nameText;

  /**
   * Filled from the view with ID ResourceIds.labelText.
   */
  @NonNull
  public final TextView countText;

  /**
   * Stores the references as given, with no checks; only bind guarantees that each one was
   * actually found.
   */
  public ItemFeedLivePageBinding(@NonNull ConstraintLayout root,
      @NonNull AppCompatTextView titleText, @NonNull Guideline guideline,
      @NonNull ImageView avatarImage, @NonNull ImageView coverImage,
      @NonNull LinearLayout actionsLayout, @NonNull FrameLayout contentFrame,
      @NonNull ProgressBar loadingBar, @NonNull AppCompatTextView statusText,
      @NonNull TextView nameText, @NonNull TextView countText) {
    this.root = root;
    this.titleText = titleText;
    this.guideline = guideline;
    this.avatarImage = avatarImage;
    this.coverImage = coverImage;
    this.actionsLayout = actionsLayout;
    this.contentFrame = contentFrame;
    this.loadingBar = loadingBar;
    this.statusText = statusText;
    this.nameText = nameText;
    this.countText = countText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static ItemFeedLivePageBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout_ attributes of the XML root are not resolved against any
    // container, and the caller adds getRoot() somewhere itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFeedLivePageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with false so the parent only supplies layout params. Attaching is done by hand
    // below so that bind receives the item's own root; inflating with true would return the parent
    // instead.
    View root = inflater.inflate(LayoutIds.itemFeedLivePage, parent, false);
    // When attachToParent is true, parent must be non-null, otherwise addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFeedLivePageBinding bind(@NonNull View rootView) {
    // Holds the ID of the latest lookup, so when a lookup fails and control leaves the block, the
    // message below names exactly that view.
    int id;
    // Each null lookup breaks out of this labeled block, and only reaching its end returns a
    // binding. Lookups run in field order, so if several views are missing, only the first one
    // checked is reported.
    missingId: {
      id = ResourceIds.titleText;
      AppCompatTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ResourceIds.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = ResourceIds.avatarImage;
      ImageView avatarImage = ViewBindings.findChildViewById(rootView, id);
      if (avatarImage == null) {
        break missingId;
      }

      id = ResourceIds.coverImage;
      ImageView coverImage = ViewBindings.findChildViewById(rootView, id);
      if (coverImage == null) {
        break missingId;
      }

      id = ResourceIds.actionsLayout;
      LinearLayout actionsLayout = ViewBindings.findChildViewById(rootView, id);
      if (actionsLayout == null) {
        break missingId;
      }

      id = ResourceIds.contentFrame;
      FrameLayout contentFrame = ViewBindings.findChildViewById(rootView, id);
      if (contentFrame == null) {
        break missingId;
      }

      id = ResourceIds.loadingBar;
      ProgressBar loadingBar = ViewBindings.findChildViewById(rootView, id);
      if (loadingBar == null) {
        break missingId;
      }

      id = ResourceIds.statusText;
      AppCompatTextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = ResourceIds.subtitleText;
      TextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = ResourceIds.labelText;
      TextView countText = ViewBindings.findChildViewById(rootView, id);
      if (countText == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout, so a layout with another root type fails here with
      // ClassCastException, after every child lookup has passed.
      return new ItemFeedLivePageBinding((ConstraintLayout) rootView, titleText, guideline,
          avatarImage, coverImage, actionsLayout, contentFrame, loadingBar, statusText, nameText,
          countText);
    }
    // getResourceName turns the int ID into a readable package:type/entry name for the message; it
    // throws Resources.NotFoundException if the ID is not a known resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
