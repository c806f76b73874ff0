/*
 * Binds the friend-remark dialog layout to typed fields: an edit text, a hint text, a title, and
 * cancel and confirm texts under a LinearLayout root. Both inflate overloads funnel into bind,
 * which resolves the five children by ID before constructing the holder, so a caller never gets a
 * partly filled binding.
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

public final class DialogConversationFriendRemarkBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  /**
   * Looked up first in bind, so if it is absent its ID is the one reported even when other
   * children are missing as well.
   */
  @NonNull
  public final EditText remarkEditText;

  @NonNull
  public final TextView cancelText;

  @NonNull
  public final TextView confirmText;

  @NonNull
  public final TextView remarkHintText;

  @NonNull
  public final TextView titleText;

  public DialogConversationFriendRemarkBinding(@NonNull LinearLayout rootView,
      @NonNull EditText remarkEditText, @NonNull TextView cancelText, @NonNull TextView confirmText,
      @NonNull TextView remarkHintText, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.remarkEditText = remarkEditText;
    this.cancelText = cancelText;
    this.confirmText = confirmText;
    this.remarkHintText = remarkHintText;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogConversationFriendRemarkBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached and with no parent; the caller must add getRoot to a hierarchy or a dialog
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogConversationFriendRemarkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent with attachToRoot false gives the root layout params from parent
    // without adding it. A null parent combined with attachToParent true throws at addView.
    View root = inflater.inflate(LayoutIds2.dialog_conversation_friend_remark, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogConversationFriendRemarkBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing ID is reported.
    int id;
    // A null lookup leaves the block with id set to the failed ID; a full pass returns from inside
    // and never reaches the throw.
    missingId: {
      id = ResourceIds.remark_edit_text;
      EditText remarkEditText = ViewBindings.findChildViewById(rootView, id);
      if (remarkEditText == null) {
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

      id = ResourceIds.remark_hint_text;
      TextView remarkHintText = ViewBindings.findChildViewById(rootView, id);
      if (remarkHintText == null) {
        break missingId;
      }

      id = ResourceIds.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // A root of another type fails here with ClassCastException, but only after all five
      // children have been found.
      return new DialogConversationFriendRemarkBinding((LinearLayout) rootView, remarkEditText,
          cancelText, confirmText, remarkHintText, titleText);
    }
    // getResourceName expands id into its full package:type/name string, so a missing
    // remark_edit_text is reported with its package and type prefix.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
