/*
 * Binds a toolbar layout under a LinearLayout root that has a badge container and a title text.
 * inflate creates the layout and passes its root to bind. bind resolves both children by id and
 * throws a NullPointerException naming the first one not found.
 */
package com.dx.show.databinding;

import app.resources.ResourceIds;
import app.resources.LayoutIds2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class LayoutLiveOrderToolbarBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final FrameLayout badgeContainer;

  @NonNull
  public final TextView titleText;

  public LayoutLiveOrderToolbarBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout badgeContainer, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.badgeContainer = badgeContainer;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutLiveOrderToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutLiveOrderToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is given parent only for layout params. addView does any attaching, so
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(LayoutIds2.layout_live_order_toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutLiveOrderToolbarBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = ResourceIds.badge_container;
      FrameLayout badgeContainer = ViewBindings.findChildViewById(rootView, id);
      if (badgeContainer == null) {
        break missingId;
      }

      // The title text is the child with the id trailing_text.
      id = ResourceIds.trailing_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      return new LayoutLiveOrderToolbarBinding((LinearLayout) rootView, badgeContainer, titleText);
    }
    // If badge_container is present but trailing_text is not, id holds trailing_text here and the
    // message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
