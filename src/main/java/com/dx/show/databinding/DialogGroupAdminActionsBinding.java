/*
 * Maps the group-admin action dialog layout onto typed fields: a separator view, a title, two
 * action texts and a cancel text under a LinearLayout root. Each inflate overload creates the
 * layout and passes the root to bind. bind looks up the five children by ID in a fixed order and
 * builds the binding only if all exist; otherwise it throws naming the first missing ID.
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

public final class DialogGroupAdminActionsBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  /**
   * Checked first in bind, so a missing separator is reported ahead of any missing text.
   */
  @NonNull
  public final View separatorView;

  @NonNull
  public final TextView adminFirstActionText;

  @NonNull
  public final TextView cancelText;

  @NonNull
  public final TextView adminSecondActionText;

  @NonNull
  public final TextView titleText;

  /**
   * Takes the views in the same order as the fields; nothing here checks them for null.
   */
  public DialogGroupAdminActionsBinding(@NonNull LinearLayout rootView,
      @NonNull View separatorView, @NonNull TextView adminFirstActionText,
      @NonNull TextView cancelText, @NonNull TextView adminSecondActionText,
      @NonNull TextView titleText) {
    this.rootView = rootView;
    this.separatorView = separatorView;
    this.adminFirstActionText = adminFirstActionText;
    this.cancelText = cancelText;
    this.adminSecondActionText = adminSecondActionText;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogGroupAdminActionsBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, no attach: the root is returned detached and without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogGroupAdminActionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent provides layout params while attachToRoot stays false; with attachToParent true a
    // null parent causes a NullPointerException at addView below.
    View root = inflater.inflate(LayoutIds2.dialog_group_admin_actions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogGroupAdminActionsBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing ID is reported.
    int id;
    // A null result from any lookup exits the block with id set to that lookup's ID. If
    // admin_second_action_text and title_text are both absent, admin_second_action_text is
    // reported because it is checked fourth.
    missingId: {
      id = ResourceIds.separator_view;
      View separatorView = ViewBindings.findChildViewById(rootView, id);
      if (separatorView == null) {
        break missingId;
      }

      id = ResourceIds.admin_first_action_text;
      TextView adminFirstActionText = ViewBindings.findChildViewById(rootView, id);
      if (adminFirstActionText == null) {
        break missingId;
      }

      id = ResourceIds.cancel_text;
      TextView cancelText = ViewBindings.findChildViewById(rootView, id);
      if (cancelText == null) {
        break missingId;
      }

      id = ResourceIds.admin_second_action_text;
      TextView adminSecondActionText = ViewBindings.findChildViewById(rootView, id);
      if (adminSecondActionText == null) {
        break missingId;
      }

      id = ResourceIds.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // Casting rootView requires the layout root to be a LinearLayout; this runs only when every
      // child was found.
      return new DialogGroupAdminActionsBinding((LinearLayout) rootView, separatorView,
          adminFirstActionText, cancelText, adminSecondActionText, titleText);
    }
    // The full resource name of id is put into the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
