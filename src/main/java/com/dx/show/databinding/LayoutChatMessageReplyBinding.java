/*
 * Binds the reply chat-message layout. inflate loads it and hands the root to bind, which fetches
 * two text views and a divider by id. It returns a binding that holds them plus the root, which is
 * also stored as container. Lookups run in a fixed order and stop at the first missing view, whose
 * resource name becomes the exception message.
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

public final class LayoutChatMessageReplyBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final TextView firstText;

  @NonNull
  public final TextView secondText;

  @NonNull
  public final View divider;

  public LayoutChatMessageReplyBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout container, @NonNull TextView firstText, @NonNull TextView secondText,
      @NonNull View divider) {
    this.rootView = rootView;
    this.container = container;
    this.firstText = firstText;
    this.secondText = secondText;
    this.divider = divider;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutChatMessageReplyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutChatMessageReplyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is created without being attached; adding it afterwards only when asked means a
    // null parent is accepted unless attachToParent is true.
    View root = inflater.inflate(LayoutIds2.layout_chat_message_reply, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutChatMessageReplyBinding bind(@NonNull View rootView) {
    int id;
    // Leaves the block with the id of the first missing child view.
    missingId: {
      LinearLayout container = (LinearLayout) rootView;

      // Each lookup searches below the root. A view that has this id but is not a TextView fails
      // with ClassCastException at the assignment instead of reaching the missing-view path.
      id = ResourceIds.reply_first_text;
      TextView firstText = ViewBindings.findChildViewById(rootView, id);
      if (firstText == null) {
        break missingId;
      }

      id = ResourceIds.reply_second_text;
      TextView secondText = ViewBindings.findChildViewById(rootView, id);
      if (secondText == null) {
        break missingId;
      }

      id = ResourceIds.reply_divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      return new LayoutChatMessageReplyBinding((LinearLayout) rootView, container, firstText,
          secondText, divider);
    }
    // getResourceName turns the numeric id left by the failed lookup into its resource name for
    // the message, so the error points at the layout entry that is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
