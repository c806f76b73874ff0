/*
 * Binds the dialog_publish_action layout to typed fields. inflate() creates the tree and forwards
 * its root to bind(); bind() looks up a divider and four TextViews in a fixed order, throwing on
 * the first one that is absent, and casts the root to LinearLayout only when all five are found.
 * Every field of an instance built by bind() therefore points into one tree.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class DialogPublishActionBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  /**
   * Looked up as a plain View, so any widget type carrying the divider id satisfies bind().
   */
  @NonNull
  public final View dividerView;

  @NonNull
  public final TextView titleView;

  @NonNull
  public final TextView subtitleView;

  @NonNull
  public final TextView cancelView;

  @NonNull
  public final TextView publishView;

  public DialogPublishActionBinding(@NonNull LinearLayout rootView, @NonNull View dividerView,
      @NonNull TextView titleView, @NonNull TextView subtitleView, @NonNull TextView cancelView,
      @NonNull TextView publishView) {
    this.rootView = rootView;
    this.dividerView = dividerView;
    this.titleView = titleView;
    this.subtitleView = subtitleView;
    this.cancelView = cancelView;
    this.publishView = publishView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPublishActionBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attachment, giving a detached root without container
    // layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPublishActionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed so the returned view is the new root even when a parent is given; attachment
    // follows separately.
    View root = inflater.inflate(LayoutIds2.dialog_publish_action, parent, false);
    // A true flag needs a non-null parent, otherwise addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPublishActionBinding bind(@NonNull View rootView) {
    // Updated before every lookup, so after a break it identifies the view that failed; if
    // tv_title is found but tv_publish_subtitle is not, the message names tv_publish_subtitle.
    int id;
    // Each missing child view breaks out to the exception below.
    missingId: {
      id = ResourceIds.divider;
      View dividerView = ViewBindings.findChildViewById(rootView, id);
      if (dividerView == null) {
        break missingId;
      }

      id = ResourceIds.tv_title;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = ResourceIds.tv_publish_subtitle;
      TextView subtitleView = ViewBindings.findChildViewById(rootView, id);
      if (subtitleView == null) {
        break missingId;
      }

      id = ResourceIds.tv_publish_cancel;
      TextView cancelView = ViewBindings.findChildViewById(rootView, id);
      if (cancelView == null) {
        break missingId;
      }

      id = ResourceIds.tv_publish;
      TextView publishView = ViewBindings.findChildViewById(rootView, id);
      if (publishView == null) {
        break missingId;
      }

      // Reached only after all five lookups returned non-null; a root that is not a LinearLayout
      // throws ClassCastException here.
      return new DialogPublishActionBinding((LinearLayout) rootView, dividerView, titleView,
          subtitleView, cancelView, publishView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
