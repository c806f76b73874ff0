/*
 * Wraps the conversation emoji panel layout in typed view references. Inflation goes through
 * LayoutIds2.layoutConversationEmojiPanel; bind then checks three children by id, in order, and
 * fails on the first one absent. panelContainer is not looked up: it is the root view itself, so
 * rootView and panelContainer refer to the same FrameLayout.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class LayoutConversationEmojiPanelBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final AppCompatImageButton emojiButton;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final FrameLayout panelContainer;

  @NonNull
  public final RecyclerView emojiList;

  public LayoutConversationEmojiPanelBinding(@NonNull FrameLayout rootView,
      @NonNull AppCompatImageButton emojiButton, @NonNull TextView titleText,
      @NonNull FrameLayout panelContainer, @NonNull RecyclerView emojiList) {
    this.rootView = rootView;
    this.emojiButton = emojiButton;
    this.titleText = titleText;
    this.panelContainer = panelContainer;
    this.emojiList = emojiList;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutConversationEmojiPanelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutConversationEmojiPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the branch below, so the returned root is the inflated layout and not
    // the parent. parent must be non-null when attachToParent is true.
    View root = inflater.inflate(LayoutIds2.layoutConversationEmojiPanel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutConversationEmojiPanelBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its id.
    int id;
    missingId: {
      id = ResourceIds.emojiButton;
      AppCompatImageButton emojiButton = ViewBindings.findChildViewById(rootView, id);
      if (emojiButton == null) {
        break missingId;
      }

      id = ResourceIds.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // There is no lookup here, so this step cannot break out; the cast throws ClassCastException
      // if the root is not a FrameLayout.
      FrameLayout panelContainer = (FrameLayout) rootView;

      id = ResourceIds.emojiList;
      RecyclerView emojiList = ViewBindings.findChildViewById(rootView, id);
      if (emojiList == null) {
        break missingId;
      }

      return new LayoutConversationEmojiPanelBinding((FrameLayout) rootView, emojiButton, titleText,
          panelContainer, emojiList);
    }
    // Reached only through a break, when id names the first missing child. An example is
    // emojiList, when the button and title exist but the list does not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
