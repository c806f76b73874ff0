/*
 * Binds the voice chat-message layout. inflate loads it and hands the root to bind, which finds an
 * icon image and a duration text by id. bind returns them with the root LinearLayout, which is
 * also kept as container. Lookups stop at the first missing child, and its resource name goes into
 * the thrown NullPointerException.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class LayoutChatMessageVoiceBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final TextView durationText;

  public LayoutChatMessageVoiceBinding(@NonNull LinearLayout rootView, @NonNull ImageView icon,
      @NonNull LinearLayout container, @NonNull TextView durationText) {
    this.rootView = rootView;
    this.icon = icon;
    this.container = container;
    this.durationText = durationText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutChatMessageVoiceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutChatMessageVoiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent without attaching keeps the parent's layout parameters on the
    // root. addView then needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(LayoutIds2.layout_chat_message_voice, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutChatMessageVoiceBinding bind(@NonNull View rootView) {
    int id;
    // Leaves the block with the id of the first missing child view.
    missingId: {
      id = ResourceIds.voice_icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      // The cast comes after the icon lookup. A missing icon therefore surfaces as a missing-view
      // error even if the root is not a LinearLayout, while a present icon lets the cast throw
      // ClassCastException first.
      LinearLayout container = (LinearLayout) rootView;

      // If the icon was found but this lookup fails, id now holds voice_duration_text, and that is
      // the name reported.
      id = ResourceIds.voice_duration_text;
      TextView durationText = ViewBindings.findChildViewById(rootView, id);
      if (durationText == null) {
        break missingId;
      }

      return new LayoutChatMessageVoiceBinding((LinearLayout) rootView, icon, container,
          durationText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
