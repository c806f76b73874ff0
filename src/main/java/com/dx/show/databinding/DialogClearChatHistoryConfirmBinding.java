/*
 * Gives typed access to the views of the clear-chat-history confirmation dialog layout: a checkbox
 * with its option row, the title, content, detail and extra texts, and the cancel and confirm
 * texts, all under a LinearLayout root. Callers either inflate the layout through one of the two
 * inflate overloads or pass an already inflated view to bind. Both paths end in bind, which
 * resolves every child by resource ID and only then builds the instance. The instance keeps final
 * references and no other state. A layout that lacks any of the eight looked-up IDs fails inside
 * bind with a NullPointerException naming that ID, not later at first use.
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

public final class DialogClearChatHistoryConfirmBinding implements ViewBinding {
  /**
   * Root of the inflated layout, cast to LinearLayout in bind; getRoot hands back this same
   * reference.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final CheckBox clearHistoryCheckBox;

  @NonNull
  public final LinearLayout clearHistoryOptionLayout;

  @NonNull
  public final TextView cancelText;

  @NonNull
  public final TextView confirmText;

  @NonNull
  public final TextView clearHistoryDetailText;

  @NonNull
  public final TextView clearHistoryExtraText;

  @NonNull
  public final TextView contentText;

  @NonNull
  public final TextView titleText;

  /**
   * Stores the views as given without checking them; only bind guarantees each one was found, so a
   * caller using this constructor directly must supply non-null views itself.
   */
  public DialogClearChatHistoryConfirmBinding(@NonNull LinearLayout rootView,
      @NonNull CheckBox clearHistoryCheckBox, @NonNull LinearLayout clearHistoryOptionLayout,
      @NonNull TextView cancelText, @NonNull TextView confirmText,
      @NonNull TextView clearHistoryDetailText, @NonNull TextView clearHistoryExtraText,
      @NonNull TextView contentText, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.clearHistoryCheckBox = clearHistoryCheckBox;
    this.clearHistoryOptionLayout = clearHistoryOptionLayout;
    this.cancelText = cancelText;
    this.confirmText = confirmText;
    this.clearHistoryDetailText = clearHistoryDetailText;
    this.clearHistoryExtraText = clearHistoryExtraText;
    this.contentText = contentText;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogClearChatHistoryConfirmBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, so the root gets no layout params from a
    // parent until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogClearChatHistoryConfirmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attachToRoot false so the inflater can build layout params from it
    // while the view stays detached; attaching, when asked for, happens just below. With
    // attachToParent true, parent must be non-null or addView throws a NullPointerException.
    View root = inflater.inflate(LayoutIds2.dialog_clear_chat_history_confirm, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogClearChatHistoryConfirmBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing ID is reported.
    int id;
    // Each failed lookup breaks out with id still holding the ID that failed, which skips the
    // return. For example, if confirm_text and title_text are both absent, the check stops at
    // confirm_text (fourth in order) and that name is reported.
    missingId: {
      id = ResourceIds.clear_history_check_box;
      CheckBox clearHistoryCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (clearHistoryCheckBox == null) {
        break missingId;
      }

      id = ResourceIds.clear_history_option_layout;
      LinearLayout clearHistoryOptionLayout = ViewBindings.findChildViewById(rootView, id);
      if (clearHistoryOptionLayout == null) {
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

      id = ResourceIds.clear_history_detail_text;
      TextView clearHistoryDetailText = ViewBindings.findChildViewById(rootView, id);
      if (clearHistoryDetailText == null) {
        break missingId;
      }

      id = ResourceIds.clear_history_extra_text;
      TextView clearHistoryExtraText = ViewBindings.findChildViewById(rootView, id);
      if (clearHistoryExtraText == null) {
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

      // The cast runs only after all eight lookups succeed, so a missing child is reported before
      // a root that is not a LinearLayout fails with ClassCastException.
      return new DialogClearChatHistoryConfirmBinding((LinearLayout) rootView, clearHistoryCheckBox,
          clearHistoryOptionLayout, cancelText, confirmText, clearHistoryDetailText,
          clearHistoryExtraText, contentText, titleText);
    }
    // Reached only through a break; getResourceName turns the int ID into its full
    // package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
