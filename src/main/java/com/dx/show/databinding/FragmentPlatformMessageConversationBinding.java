/*
 * Binds the platform-message conversation fragment layout, rooted at a ConstraintLayout, to two
 * frames, a RecyclerView and a TextView. inflate builds the tree and passes its root to bind,
 * which looks the four ids up in order. It constructs the binding only if all four exist;
 * otherwise it throws a NullPointerException with the missing id's resource name.
 */
package com.dx.show.databinding;

import app.resources.ResourceIds;
import app.resources.LayoutIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentPlatformMessageConversationBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final FrameLayout firstFrame;

  @NonNull
  public final FrameLayout secondFrame;

  @NonNull
  public final RecyclerView messageList;

  @NonNull
  public final TextView emptyText;

  public FragmentPlatformMessageConversationBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout firstFrame, @NonNull FrameLayout secondFrame,
      @NonNull RecyclerView messageList, @NonNull TextView emptyText) {
    this.rootLayout = rootView;
    this.firstFrame = firstFrame;
    this.secondFrame = secondFrame;
    this.messageList = messageList;
    this.emptyText = emptyText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static FragmentPlatformMessageConversationBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPlatformMessageConversationBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes the call return the layout root; parent only contributes layout
    // params, and addView performs any attachment.
    View root = inflater.inflate(LayoutIds.fragmentPlatformMessageConversation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPlatformMessageConversationBinding bind(@NonNull View rootView) {
    int id;
    // id tracks the current lookup, so breaking out of this block leaves the failing id for the
    // message. For example, a layout without conversationEmptyText fails after three successful
    // lookups, and that name is reported.
    missingId: {
      id = ResourceIds.leadingContainer;
      FrameLayout firstFrame = ViewBindings.findChildViewById(rootView, id);
      if (firstFrame == null) {
        break missingId;
      }

      id = ResourceIds.trailingContainer;
      FrameLayout secondFrame = ViewBindings.findChildViewById(rootView, id);
      if (secondFrame == null) {
        break missingId;
      }

      id = ResourceIds.conversationList;
      RecyclerView messageList = ViewBindings.findChildViewById(rootView, id);
      if (messageList == null) {
        break missingId;
      }

      id = ResourceIds.conversationEmptyText;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      // The cast to ConstraintLayout runs only once all four children are found, so a root of
      // another type throws ClassCastException instead of the missing-view error.
      return new FragmentPlatformMessageConversationBinding((ConstraintLayout) rootView, firstFrame,
          secondFrame, messageList, emptyText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
