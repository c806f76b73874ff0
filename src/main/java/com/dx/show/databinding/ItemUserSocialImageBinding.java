/*
 * Binds the item_user_social_image layout, whose root is a single ShapeableImageView, so root and
 * image refer to the same view. inflate always inflates detached, optionally adds the result to
 * the parent, and delegates to bind.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.imageview.ShapeableImageView;

public final class ItemUserSocialImageBinding implements ViewBinding {
  @NonNull
  public final ShapeableImageView root;

  @NonNull
  public final ShapeableImageView image;

  public ItemUserSocialImageBinding(@NonNull ShapeableImageView rootView,
      @NonNull ShapeableImageView image) {
    this.root = rootView;
    this.image = image;
  }

  @Override
  @NonNull
  public ShapeableImageView getRoot() {
    return root;
  }

  @NonNull
  public static ItemUserSocialImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemUserSocialImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true with a null parent throws from addView. Otherwise parent only provides
    // layout params.
    View root = inflater.inflate(LayoutIds2.item_user_social_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemUserSocialImageBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Casting the root throws ClassCastException if the layout root is not a ShapeableImageView.
    // No child lookup is needed.
    ShapeableImageView image = (ShapeableImageView) rootView;

    return new ItemUserSocialImageBinding((ShapeableImageView) rootView, image);
  }
}
