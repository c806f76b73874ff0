/*
 * Exposes the multi-forward dialog layout as typed fields: a plain separator View, two option
 * texts and a cancel text under a LinearLayout root. The inflate overloads produce the view tree
 * and pass it to bind. bind resolves the four children by resource ID, builds the holder once all
 * are found, and otherwise throws with the first missing ID. There are no listeners or state
 * beyond the final view references.
 */
package com.dx.show.databinding;

import app.resources.ResourceIds;
import app.resources.LayoutIds2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class DialogConversationMultiForwardBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  /**
   * Typed as plain View, since only its presence is checked, not any widget behaviour.
   */
  @NonNull
  public final View separatorView;

  @NonNull
  public final TextView cancelText;

  @NonNull
  public final TextView forwardFirstOptionText;

  @NonNull
  public final TextView forwardSecondOptionText;

  public DialogConversationMultiForwardBinding(@NonNull LinearLayout rootView,
      @NonNull View separatorView, @NonNull TextView cancelText,
      @NonNull TextView forwardFirstOptionText, @NonNull TextView forwardSecondOptionText) {
    this.rootView = rootView;
    this.separatorView = separatorView;
    this.cancelText = cancelText;
    this.forwardFirstOptionText = forwardFirstOptionText;
    this.forwardSecondOptionText = forwardSecondOptionText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogConversationMultiForwardBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attachToParent false, leaving the root detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogConversationMultiForwardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while keeping attachToRoot false lets the inflater build layout params from
    // it; the view is added by hand below, so a null parent with attachToParent true throws there.
    View root = inflater.inflate(LayoutIds2.dialog_conversation_multi_forward, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogConversationMultiForwardBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing ID is reported.
    int id;
    // Lookup order is separator_view, cancel_text, forward_first_option_text,
    // forward_second_option_text; the error names the earliest one missing in that order.
    missingId: {
      id = ResourceIds.separator_view;
      // findChildViewById is generic, so the result is assigned to View here and to TextView below
      // without explicit casts.
      View separatorView = ViewBindings.findChildViewById(rootView, id);
      if (separatorView == null) {
        break missingId;
      }

      id = ResourceIds.cancel_text;
      TextView cancelText = ViewBindings.findChildViewById(rootView, id);
      if (cancelText == null) {
        break missingId;
      }

      id = ResourceIds.forward_first_option_text;
      TextView forwardFirstOptionText = ViewBindings.findChildViewById(rootView, id);
      if (forwardFirstOptionText == null) {
        break missingId;
      }

      id = ResourceIds.forward_second_option_text;
      TextView forwardSecondOptionText = ViewBindings.findChildViewById(rootView, id);
      if (forwardSecondOptionText == null) {
        break missingId;
      }

      // Only reached when all four lookups succeeded; rootView must then be a LinearLayout or the
      // cast throws.
      return new DialogConversationMultiForwardBinding((LinearLayout) rootView, separatorView,
          cancelText, forwardFirstOptionText, forwardSecondOptionText);
    }
    // Converts the failed int ID into a readable resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
