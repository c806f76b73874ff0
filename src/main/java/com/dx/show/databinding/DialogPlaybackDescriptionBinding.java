/*
 * Gives typed access to the playback description dialog: a ConstraintLayout root with a header
 * container, a NestedScrollView and a description text. Both inflate overloads inflate the layout
 * and pass its root to bind. bind checks the three IDs in order and either returns the binding or
 * throws, naming the first ID that had no view. Filling in the description and the header is left
 * to callers.
 */
package com.dx.show.databinding;

import app.resources.ResourceIds;
import app.resources.LayoutIds2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class DialogPlaybackDescriptionBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * A FrameLayout that this class only exposes; nothing here adds children to it.
   */
  @NonNull
  public final FrameLayout headerContainer;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final TextView descriptionText;

  public DialogPlaybackDescriptionBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout headerContainer, @NonNull NestedScrollView scrollView,
      @NonNull TextView descriptionText) {
    this.rootView = rootView;
    this.headerContainer = headerContainer;
    this.scrollView = scrollView;
    this.descriptionText = descriptionText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPlaybackDescriptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPlaybackDescriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always given false, so it returns the dialog's own root rather than the
    // parent, whatever attachToParent is.
    View root = inflater.inflate(LayoutIds2.dialog_playback_description, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPlaybackDescriptionBinding bind(@NonNull View rootView) {
    // id is set before each lookup so that, after a break, it names the view that could not be
    // found.
    int id;
    missingId: {
      id = ResourceIds.header_container;
      FrameLayout headerContainer = ViewBindings.findChildViewById(rootView, id);
      if (headerContainer == null) {
        break missingId;
      }

      id = ResourceIds.scroll_view;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = ResourceIds.description_text;
      TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout; another type fails with
      // ClassCastException instead of the missing-view message.
      return new DialogPlaybackDescriptionBinding((ConstraintLayout) rootView, headerContainer,
          scrollView, descriptionText);
    }
    // If scroll_view is absent, for example, the header lookup has already passed and the message
    // carries the scroll_view resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
