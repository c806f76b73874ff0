/*
 * Wraps the group-notice dialog layout, exposing an edit text for the notice plus title, cancel
 * and confirm texts under a LinearLayout root. The inflate overloads create the view tree and hand
 * it to bind. bind finds the four children by ID and builds the immutable holder only when every
 * lookup succeeds; otherwise it throws naming the first absent ID.
 */
package com.dx.show.databinding;

import app.resources.ResourceIds;
import app.resources.LayoutIds2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class DialogConversationGroupNoticeBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  /**
   * First child checked in bind, so its absence hides any later missing IDs from the error
   * message.
   */
  @NonNull
  public final EditText noticeEditText;

  @NonNull
  public final TextView cancelText;

  @NonNull
  public final TextView confirmText;

  @NonNull
  public final TextView titleText;

  public DialogConversationGroupNoticeBinding(@NonNull LinearLayout rootView,
      @NonNull EditText noticeEditText, @NonNull TextView cancelText, @NonNull TextView confirmText,
      @NonNull TextView titleText) {
    this.rootView = rootView;
    this.noticeEditText = noticeEditText;
    this.cancelText = cancelText;
    this.confirmText = confirmText;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogConversationGroupNoticeBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to the three-argument inflate with a null parent and no attach, so the root
    // carries no parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogConversationGroupNoticeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; the view is added by hand below, so with
    // attachToParent true the parent must be non-null.
    View root = inflater.inflate(LayoutIds2.dialog_conversation_group_notice, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogConversationGroupNoticeBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing ID is reported.
    int id;
    // On any null lookup control jumps past the return to the throw, with id naming the failed
    // view, for example title_text when only the title is absent.
    missingId: {
      id = ResourceIds.notice_edit_text;
      EditText noticeEditText = ViewBindings.findChildViewById(rootView, id);
      if (noticeEditText == null) {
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

      id = ResourceIds.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The root must be a LinearLayout; the cast is reached only after all four children resolve.
      return new DialogConversationGroupNoticeBinding((LinearLayout) rootView, noticeEditText,
          cancelText, confirmText, titleText);
    }
    // getResourceName can itself throw Resources.NotFoundException if id is not a known resource,
    // replacing the intended message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
