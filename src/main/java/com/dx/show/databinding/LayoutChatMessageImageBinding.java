/*
 * Binds the layout_chat_message_image layout, whose root is a lone ImageView, so root and image
 * are the same view. inflate inflates detached and optionally adds the root to a parent. bind
 * performs only a null check and a cast.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

public final class LayoutChatMessageImageBinding implements ViewBinding {
  @NonNull
  public final ImageView root;

  @NonNull
  public final ImageView image;

  public LayoutChatMessageImageBinding(@NonNull ImageView rootView, @NonNull ImageView image) {
    this.root = rootView;
    this.image = image;
  }

  @Override
  @NonNull
  public ImageView getRoot() {
    return root;
  }

  @NonNull
  public static LayoutChatMessageImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutChatMessageImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root comes back detached. If attachToParent is true, parent must be non-null for
    // addView.
    View root = inflater.inflate(LayoutIds2.layout_chat_message_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutChatMessageImageBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the layout root is not an ImageView. There are no children to
    // resolve.
    ImageView image = (ImageView) rootView;

    return new LayoutChatMessageImageBinding((ImageView) rootView, image);
  }
}
