/*
 * Holds typed references to the message-delete confirmation dialog layout: a checkbox, title and
 * content texts, and cancel and confirm texts under a LinearLayout root. Construction goes through
 * inflate, which builds the view tree, and then bind, which looks up the five children by ID. The
 * binding is created only after every lookup succeeds. A missing child makes bind throw a
 * NullPointerException carrying that child's resource name.
 */
package com.dx.show.databinding;

import app.resources.ResourceIds;
import app.resources.LayoutIds2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class DialogConversationMessageDeleteBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  /**
   * The only checkbox in this binding and the first ID bind checks.
   */
  @NonNull
  public final CheckBox deleteMessageCheckBox;

  @NonNull
  public final TextView cancelText;

  @NonNull
  public final TextView confirmText;

  @NonNull
  public final TextView contentText;

  @NonNull
  public final TextView titleText;

  public DialogConversationMessageDeleteBinding(@NonNull LinearLayout rootView,
      @NonNull CheckBox deleteMessageCheckBox, @NonNull TextView cancelText,
      @NonNull TextView confirmText, @NonNull TextView contentText, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.deleteMessageCheckBox = deleteMessageCheckBox;
    this.cancelText = cancelText;
    this.confirmText = confirmText;
    this.contentText = contentText;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogConversationMessageDeleteBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates the tree with no parent and no attach; attaching is left to the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogConversationMessageDeleteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false in the inflater call, so the parent only informs layout params;
    // adding the view depends on attachToParent below.
    View root = inflater.inflate(LayoutIds2.dialog_conversation_message_delete, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true and parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogConversationMessageDeleteBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing ID is reported.
    int id;
    // id is reassigned before each lookup, so after a break it names exactly the view that failed.
    // With content_text and title_text both absent, content_text is reported.
    missingId: {
      id = ResourceIds.delete_message_check_box;
      CheckBox deleteMessageCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (deleteMessageCheckBox == null) {
        break missingId;
      }

      id = ResourceIds.cancel_text;
      TextView cancelText = ViewBindings.findChildViewById(rootView, id);
      if (cancelText == null) {
        break missingId;
      }

      id = ResourceIds.confirm_text;
      TextView confirmText = ViewBindings.findChildViewById(rootView, id);
      if (confirmText == null) {
        break missingId;
      }

      id = ResourceIds.content_text;
      TextView contentText = ViewBindings.findChildViewById(rootView, id);
      if (contentText == null) {
        break missingId;
      }

      id = ResourceIds.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The cast to LinearLayout comes last, so a wrong root type surfaces only when every child
      // exists.
      return new DialogConversationMessageDeleteBinding((LinearLayout) rootView,
          deleteMessageCheckBox, cancelText, confirmText, contentText, titleText);
    }
    // The resource name, not the raw int, goes into the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
