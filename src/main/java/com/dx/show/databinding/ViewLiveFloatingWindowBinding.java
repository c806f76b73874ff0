/*
 * Binds a FrameLayout-rooted layout containing an AppCompatImageView, an inner FrameLayout and a
 * plain View, so callers reach them through final fields. The one-argument inflate builds a
 * detached view, and the three-argument one can attach it. Both delegate to bind, which either
 * wires every child or throws.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ViewLiveFloatingWindowBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final AppCompatImageView imageView;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final View overlay;

  public ViewLiveFloatingWindowBinding(@NonNull FrameLayout rootView,
      @NonNull AppCompatImageView imageView, @NonNull FrameLayout container,
      @NonNull View overlay) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.container = container;
    this.overlay = overlay;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewLiveFloatingWindowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewLiveFloatingWindowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false and adding the view afterwards keeps the parent's layout
    // params. It also makes the inflater return the new root rather than the parent, and bind runs
    // on that root.
    View root = inflater.inflate(LayoutIds2.view_live_floating_window, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewLiveFloatingWindowBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id for the error below.
    int id;
    missingId: {
      id = ResourceIds.imageView;
      // findChildViewById has a generic return type, so a view with this id but of another class
      // fails with ClassCastException here rather than returning null.
      AppCompatImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = ResourceIds.container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = ResourceIds.overlay;
      View overlay = ViewBindings.findChildViewById(rootView, id);
      if (overlay == null) {
        break missingId;
      }

      return new ViewLiveFloatingWindowBinding((FrameLayout) rootView, imageView, container, overlay);
    }
    // This is reached only through a break. id then holds the last id assigned, which is the one
    // whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
