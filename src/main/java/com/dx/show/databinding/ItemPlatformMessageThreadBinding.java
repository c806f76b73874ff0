/*
 * Binds the platform message thread row, an icon with content, title and badge texts, to final
 * fields. Each inflate overload inflates the layout and hands its root to bind. bind resolves the
 * four children in a fixed order, each one overwriting the shared id variable, so a missing child
 * can be reported by name. On success the holder is built with the root cast to ConstraintLayout,
 * and getRoot returns that same view.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;

public final class ItemPlatformMessageThreadBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ShapeableImageView icon;

  @NonNull
  public final TextView content;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView badge;

  /**
   * Keeps the passed views unchanged; the fields are final, so a binding cannot be pointed at
   * another view tree later.
   */
  public ItemPlatformMessageThreadBinding(@NonNull ConstraintLayout rootView,
      @NonNull ShapeableImageView icon, @NonNull TextView content, @NonNull TextView title,
      @NonNull TextView badge) {
    this.rootView = rootView;
    this.icon = icon;
    this.content = content;
    this.title = title;
    this.badge = badge;
  }

  @NonNull
  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPlatformMessageThreadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPlatformMessageThreadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is used only for layout params here; the root joins it in the addView below when
    // attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(LayoutIds2.item_platform_message_thread, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPlatformMessageThreadBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = ResourceIds.icon;
      ShapeableImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = ResourceIds.content;
      TextView content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = ResourceIds.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = ResourceIds.badge;
      TextView badge = ViewBindings.findChildViewById(rootView, id);
      if (badge == null) {
        break missingId;
      }

      return new ItemPlatformMessageThreadBinding((ConstraintLayout) rootView, icon, content, title, badge);
    }
    // With icon, content and title found but badge absent, id holds badge and the message ends
    // with its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
