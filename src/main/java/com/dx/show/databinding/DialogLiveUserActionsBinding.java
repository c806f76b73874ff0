/*
 * Gives typed access to the live user actions dialog: a LinearLayout root with two action
 * containers, an icon, and two text views. The inflate overloads inflate the layout and delegate
 * to bind, which checks five IDs in order. If all are found, it returns a binding holding them;
 * otherwise it throws with the name of the missing ID. Several fields take their views from IDs
 * with different names, so error messages use the ID names, not the field names.
 */
package com.dx.show.databinding;

import app.resources.ResourceIds;
import app.resources.LayoutIds2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class DialogLiveUserActionsBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final LinearLayout firstAction;

  @NonNull
  public final LinearLayout secondAction;

  @NonNull
  public final ImageView actionIcon;

  @NonNull
  public final TextView labelText;

  @NonNull
  public final TextView valueText;

  /**
   * Assigns the views as given, with no lookup or null check; bind is the path that verifies they
   * exist.
   */
  public DialogLiveUserActionsBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout firstAction, @NonNull LinearLayout secondAction,
      @NonNull ImageView actionIcon, @NonNull TextView labelText, @NonNull TextView valueText) {
    this.rootView = rootView;
    this.firstAction = firstAction;
    this.secondAction = secondAction;
    this.actionIcon = actionIcon;
    this.labelText = labelText;
    this.valueText = valueText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogLiveUserActionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLiveUserActionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false makes inflate return the dialog's own root even when a parent is given; attaching is
    // left to the addView call that follows.
    View root = inflater.inflate(LayoutIds2.dialog_live_user_actions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLiveUserActionsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = ResourceIds.first_action;
      LinearLayout firstAction = ViewBindings.findChildViewById(rootView, id);
      if (firstAction == null) {
        break missingId;
      }

      id = ResourceIds.second_action;
      LinearLayout secondAction = ViewBindings.findChildViewById(rootView, id);
      if (secondAction == null) {
        break missingId;
      }

      // actionIcon is read from the avatar ID, so if it is missing the error names avatar, not
      // actionIcon.
      id = ResourceIds.avatar;
      ImageView actionIcon = ViewBindings.findChildViewById(rootView, id);
      if (actionIcon == null) {
        break missingId;
      }

      // labelText comes from name_text and valueText below comes from count_text. Renaming the IDs
      // in the layout means changing these lines, not the field names.
      id = ResourceIds.name_text;
      TextView labelText = ViewBindings.findChildViewById(rootView, id);
      if (labelText == null) {
        break missingId;
      }

      id = ResourceIds.count_text;
      TextView valueText = ViewBindings.findChildViewById(rootView, id);
      if (valueText == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout; another root type fails here with
      // ClassCastException.
      return new DialogLiveUserActionsBinding((LinearLayout) rootView, firstAction, secondAction,
          actionIcon, labelText, valueText);
    }
    // Builds the message from the resource name of the first missing ID, for example the
    // id/first_action entry when that lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
