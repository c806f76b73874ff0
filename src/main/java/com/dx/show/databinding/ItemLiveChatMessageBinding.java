/*
 * Binds the live chat message item, a LinearLayout root holding a FrameLayout and a TextView. bind
 * looks up the FrameLayout and then the TextView, and builds the binding once both exist; inflate
 * creates the tree and passes it to bind.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;
import app.resources.ResourceIds;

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

public final class ItemLiveChatMessageBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final FrameLayout messageLayout;

  @NonNull
  public final TextView messageText;

  public ItemLiveChatMessageBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout messageLayout, @NonNull TextView messageText) {
    this.rootView = rootView;
    this.messageLayout = messageLayout;
    this.messageText = messageText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLiveChatMessageBinding inflate(@NonNull LayoutInflater inflater) {
    // The root comes back detached, with no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLiveChatMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // addView below does the attaching, not the inflater, so the inflated root itself reaches
    // bind; attachToParent true needs a non-null parent.
    View root = inflater.inflate(LayoutIds2.item_live_chat_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLiveChatMessageBinding bind(@NonNull View rootView) {
    int id;
    // If chat_message_layout is missing, the TextView is never looked up and the error names
    // chat_message_layout.
    missingId: {
      id = ResourceIds.chat_message_layout;
      FrameLayout messageLayout = ViewBindings.findChildViewById(rootView, id);
      if (messageLayout == null) {
        break missingId;
      }

      id = ResourceIds.chat_message_text;
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      // A ClassCastException here means bind was given a root that is not a LinearLayout.
      return new ItemLiveChatMessageBinding((LinearLayout) rootView, messageLayout, messageText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
