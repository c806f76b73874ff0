/*
 * Wraps an existing title bar view in typed fields for eleven required children: an
 * AppCompatTextView, three ImageViews, two RelativeLayouts, three plain View dividers, a
 * MediumBoldTextView and a MarqueeTextView. There is no inflate method here, so bind is the only
 * way to build one from a view, and the caller supplies a root inflated elsewhere. bind resolves
 * each child in turn and throws for the first missing one, so a binding returned by bind has every
 * field set.
 */
package com.dx.show.databinding;

import app.resources.ResourceIds;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.luck.picture.lib.widget.MarqueeTextView;
import com.luck.picture.lib.widget.MediumBoldTextView;

public final class ViewMediaSelectorTitleBarBinding implements ViewBinding {
  /**
   * This field is typed as a plain View, so bind accepts any root class and does no root cast,
   * unlike the bindings that inflate their own layout.
   */
  @NonNull
  public final View rootView;

  @NonNull
  public final AppCompatTextView leftText;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final ImageView previewButton;

  @NonNull
  public final ImageView doneButton;

  @NonNull
  public final RelativeLayout leftLayout;

  @NonNull
  public final View leftDivider;

  @NonNull
  public final MediumBoldTextView titleText;

  @NonNull
  public final MarqueeTextView subtitleText;

  @NonNull
  public final RelativeLayout rightLayout;

  @NonNull
  public final View rightDivider;

  @NonNull
  public final View bottomDivider;

  public ViewMediaSelectorTitleBarBinding(@NonNull View rootView,
      @NonNull AppCompatTextView leftText, @NonNull ImageView backButton,
      @NonNull ImageView previewButton, @NonNull ImageView doneButton,
      @NonNull RelativeLayout leftLayout, @NonNull View leftDivider,
      @NonNull MediumBoldTextView titleText, @NonNull MarqueeTextView subtitleText,
      @NonNull RelativeLayout rightLayout, @NonNull View rightDivider,
      @NonNull View bottomDivider) {
    this.rootView = rootView;
    this.leftText = leftText;
    this.backButton = backButton;
    this.previewButton = previewButton;
    this.doneButton = doneButton;
    this.leftLayout = leftLayout;
    this.leftDivider = leftDivider;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.rightLayout = rightLayout;
    this.rightDivider = rightDivider;
    this.bottomDivider = bottomDivider;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * rootView must come from an inflation done elsewhere and must already contain every id looked
   * up below.
   */
  @NonNull
  public static ViewMediaSelectorTitleBarBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id for the error below.
    int id;
    missingId: {
      // The lookup ids follow the layout's own names and differ from the field names, so renaming
      // either side means updating this mapping. For example, doneButton is read from
      // picture_right_sort.
      id = ResourceIds.left_text;
      AppCompatTextView leftText = ViewBindings.findChildViewById(rootView, id);
      if (leftText == null) {
        break missingId;
      }

      id = ResourceIds.picture_left_back;
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      // previewButton is bound to picture_right_camera; the id, not the field name, decides which
      // view ends up here.
      id = ResourceIds.picture_right_camera;
      ImageView previewButton = ViewBindings.findChildViewById(rootView, id);
      if (previewButton == null) {
        break missingId;
      }

      id = ResourceIds.picture_right_sort;
      ImageView doneButton = ViewBindings.findChildViewById(rootView, id);
      if (doneButton == null) {
        break missingId;
      }

      id = ResourceIds.picture_left_layout;
      RelativeLayout leftLayout = ViewBindings.findChildViewById(rootView, id);
      if (leftLayout == null) {
        break missingId;
      }

      id = ResourceIds.picture_left_divider;
      View leftDivider = ViewBindings.findChildViewById(rootView, id);
      if (leftDivider == null) {
        break missingId;
      }

      id = ResourceIds.picture_title;
      MediumBoldTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ResourceIds.picture_sub_title;
      MarqueeTextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = ResourceIds.picture_right_layout;
      RelativeLayout rightLayout = ViewBindings.findChildViewById(rootView, id);
      if (rightLayout == null) {
        break missingId;
      }

      id = ResourceIds.picture_right_divider;
      View rightDivider = ViewBindings.findChildViewById(rootView, id);
      if (rightDivider == null) {
        break missingId;
      }

      // bottomDivider comes from picture_divider, the last of the eleven checks. The binding is
      // built only after this check passes.
      id = ResourceIds.picture_divider;
      View bottomDivider = ViewBindings.findChildViewById(rootView, id);
      if (bottomDivider == null) {
        break missingId;
      }

      return new ViewMediaSelectorTitleBarBinding(rootView, leftText, backButton, previewButton,
          doneButton, leftLayout, leftDivider, titleText, subtitleText, rightLayout, rightDivider,
          bottomDivider);
    }
    // On failure, the message carries the resource name of the first id, in lookup order, whose
    // view was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
