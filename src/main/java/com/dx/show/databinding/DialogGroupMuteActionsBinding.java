/*
 * Binds the group-mute action dialog layout to typed fields: a separator view, a title, two mute
 * action texts and a cancel text under a LinearLayout root. Inflation through either inflate
 * overload feeds the root into bind. bind looks up the five children by ID and returns a fully
 * populated binding, or throws naming the first ID that could not be found.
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

public final class DialogGroupMuteActionsBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  /**
   * Typed as a plain View because bind only needs to find it, not use any widget API on it.
   */
  @NonNull
  public final View separatorView;

  @NonNull
  public final TextView cancelText;

  @NonNull
  public final TextView muteFirstActionText;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView muteSecondActionText;

  /**
   * Parameter order follows the field order, with title between the first and second mute actions;
   * arguments are stored unchecked.
   */
  public DialogGroupMuteActionsBinding(@NonNull LinearLayout rootView,
      @NonNull View separatorView, @NonNull TextView cancelText,
      @NonNull TextView muteFirstActionText, @NonNull TextView titleText,
      @NonNull TextView muteSecondActionText) {
    this.rootView = rootView;
    this.separatorView = separatorView;
    this.cancelText = cancelText;
    this.muteFirstActionText = muteFirstActionText;
    this.titleText = titleText;
    this.muteSecondActionText = muteSecondActionText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogGroupMuteActionsBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns a detached binding built without a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogGroupMuteActionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the parent only shapes layout params; if attachToParent is true,
    // parent must be non-null for the addView call below.
    View root = inflater.inflate(LayoutIds2.dialog_group_mute_actions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogGroupMuteActionsBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing ID is reported.
    int id;
    // Checks run separator_view, cancel_text, mute_first_action_text, title_text,
    // mute_second_action_text; the first null exits with id naming it, so a layout missing both
    // title_text and mute_second_action_text reports title_text.
    missingId: {
      id = ResourceIds.separator_view;
      View separatorView = ViewBindings.findChildViewById(rootView, id);
      if (separatorView == null) {
        break missingId;
      }

      id = ResourceIds.cancel_text;
      TextView cancelText = ViewBindings.findChildViewById(rootView, id);
      if (cancelText == null) {
        break missingId;
      }

      id = ResourceIds.mute_first_action_text;
      TextView muteFirstActionText = ViewBindings.findChildViewById(rootView, id);
      if (muteFirstActionText == null) {
        break missingId;
      }

      id = ResourceIds.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ResourceIds.mute_second_action_text;
      TextView muteSecondActionText = ViewBindings.findChildViewById(rootView, id);
      if (muteSecondActionText == null) {
        break missingId;
      }

      // Cast to LinearLayout after every child resolves; another root type throws
      // ClassCastException here.
      return new DialogGroupMuteActionsBinding((LinearLayout) rootView, separatorView, cancelText,
          muteFirstActionText, titleText, muteSecondActionText);
    }
    // Turns the failed id into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
