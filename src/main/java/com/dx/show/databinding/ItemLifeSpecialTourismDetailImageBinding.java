/*
 * Binds the tourism detail image item, a FrameLayout root containing an ImageView and a second
 * FrameLayout, to typed final fields. bind finds both children and then builds the object; the
 * inflate overloads create the tree first and then call it.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemLifeSpecialTourismDetailImageBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  /**
   * Set from the constructor's imageView argument, which bind finds under
   * tourism_detail_image_view.
   */
  @NonNull
  public final ImageView ivDetailImage;

  /**
   * Set from overlayLayout, which bind finds under tourism_detail_overlay_layout.
   */
  @NonNull
  public final FrameLayout layoutImageLoading;

  public ItemLifeSpecialTourismDetailImageBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView imageView, @NonNull FrameLayout overlayLayout) {
    this.rootView = rootView;
    this.ivDetailImage = imageView;
    this.layoutImageLoading = overlayLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLifeSpecialTourismDetailImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLifeSpecialTourismDetailImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is false the caller must place the root; when it is true, parent must be
    // non-null for addView.
    View root = inflater.inflate(LayoutIds2.item_life_special_tourism_detail_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLifeSpecialTourismDetailImageBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // With two lookups there are three outcomes: both found builds the binding, a missing image
      // view reports tourism_detail_image_view, and a found image with a missing overlay reports
      // tourism_detail_overlay_layout.
      id = ResourceIds.tourism_detail_image_view;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = ResourceIds.tourism_detail_overlay_layout;
      FrameLayout overlayLayout = ViewBindings.findChildViewById(rootView, id);
      if (overlayLayout == null) {
        break missingId;
      }

      return new ItemLifeSpecialTourismDetailImageBinding((FrameLayout) rootView, imageView,
          overlayLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
