/*
 * Inflates or wraps the item_contact_detail_media layout and exposes its FrameLayout root and two
 * image children as final fields. Both inflate overloads end in bind, which resolves the children
 * by resource id. When a child is missing, bind throws a NullPointerException naming that id, so a
 * returned binding always has every field set.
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

import com.google.android.material.imageview.ShapeableImageView;

public final class ItemContactDetailMediaBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final ImageView mediaImage;

  @NonNull
  public final ShapeableImageView mediaShape;

  public ItemContactDetailMediaBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView mediaImage, @NonNull ShapeableImageView mediaShape) {
    this.rootView = rootView;
    this.mediaImage = mediaImage;
    this.mediaShape = mediaShape;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemContactDetailMediaBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root gets no layout params from a container and is attached
    // nowhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemContactDetailMediaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater always gets false: with true it would return the parent rather than the new
    // root, and bind needs the root. Passing parent still lets the root take its layout params.
    View root = inflater.inflate(LayoutIds2.item_contact_detail_media, parent, false);
    if (attachToParent) {
      // A true attachToParent needs a non-null parent, or this call throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemContactDetailMediaBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first one missing is reported by its resource name.
    int id;
    missingId: {
      id = ResourceIds.media_image;
      ImageView mediaImage = ViewBindings.findChildViewById(rootView, id);
      if (mediaImage == null) {
        break missingId;
      }

      id = ResourceIds.media_shape;
      ShapeableImageView mediaShape = ViewBindings.findChildViewById(rootView, id);
      if (mediaShape == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root is not a FrameLayout.
      return new ItemContactDetailMediaBinding((FrameLayout) rootView, mediaImage, mediaShape);
    }
    // id is still the value set just before the lookup that returned null, so the message names
    // exactly that child.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
