/*
 * Binds the video chat-message layout. inflate loads it and delegates to bind, which finds a
 * thumbnail image and a duration text by id. It returns them together with the root FrameLayout,
 * which is also stored as container. A missing child makes bind throw a NullPointerException
 * carrying that child's resource name.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class LayoutChatMessageVideoBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final ImageView thumbnail;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final TextView durationText;

  public LayoutChatMessageVideoBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView thumbnail, @NonNull FrameLayout container,
      @NonNull TextView durationText) {
    this.rootView = rootView;
    this.thumbnail = thumbnail;
    this.container = container;
    this.durationText = durationText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutChatMessageVideoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutChatMessageVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed for layout parameters without attaching. A null parent only fails when
    // attachToParent is true, at addView.
    View root = inflater.inflate(LayoutIds2.layout_chat_message_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutChatMessageVideoBinding bind(@NonNull View rootView) {
    int id;
    // Leaves the block with the id of the first missing child view.
    missingId: {
      id = ResourceIds.video_thumbnail;
      ImageView thumbnail = ViewBindings.findChildViewById(rootView, id);
      if (thumbnail == null) {
        break missingId;
      }

      // This cast runs after the thumbnail lookup. A root that lacks the thumbnail reports the
      // missing id before any ClassCastException from a non-FrameLayout root could occur.
      FrameLayout container = (FrameLayout) rootView;

      // Example: with the thumbnail present and the duration text absent, id becomes
      // video_duration_text before the break, and the message names it.
      id = ResourceIds.video_duration_text;
      TextView durationText = ViewBindings.findChildViewById(rootView, id);
      if (durationText == null) {
        break missingId;
      }

      return new LayoutChatMessageVideoBinding((FrameLayout) rootView, thumbnail, container,
          durationText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
