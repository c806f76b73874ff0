/*
 * Binds a FrameLayout root to thirteen child views found by id: eleven typed as LinearLayout, plus
 * contactsAddActionDivider and viewCreateGroupDivider typed as plain View. Both inflate overloads
 * build the tree from the layout resource and call bind. bind searches the ids in the same order
 * as the constructor's parameters and throws on the first one it cannot find, so a binding it
 * returns has no null field. All fields are final and set once.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class PopupContactsAddActionBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final LinearLayout contactsAddAction1;

  @NonNull
  public final LinearLayout contactsAddAction2;

  @NonNull
  public final LinearLayout contactsAddAction3;

  @NonNull
  public final LinearLayout contactsAddAction4;

  @NonNull
  public final LinearLayout contactsAddAction5;

  @NonNull
  public final LinearLayout contactsAddAction6;

  /**
   * Declared as View, so bind accepts a view of any class for this id, whereas the LinearLayout
   * fields need a LinearLayout.
   */
  @NonNull
  public final View contactsAddActionDivider;

  @NonNull
  public final LinearLayout layoutCreateGroup;

  @NonNull
  public final View viewCreateGroupDivider;

  @NonNull
  public final LinearLayout layoutAddFriend;

  @NonNull
  public final LinearLayout layoutScan;

  @NonNull
  public final LinearLayout layoutWhiteBoard;

  @NonNull
  public final LinearLayout layoutReceivePayment;

  /**
   * Parameter order matches both the field order and the order in which bind searches the ids.
   */
  public PopupContactsAddActionBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout contactsAddAction1, @NonNull LinearLayout contactsAddAction2,
      @NonNull LinearLayout contactsAddAction3, @NonNull LinearLayout contactsAddAction4,
      @NonNull LinearLayout contactsAddAction5, @NonNull LinearLayout contactsAddAction6,
      @NonNull View contactsAddActionDivider, @NonNull LinearLayout layoutCreateGroup, @NonNull View viewCreateGroupDivider, @NonNull LinearLayout layoutAddFriend, @NonNull LinearLayout layoutScan, @NonNull LinearLayout layoutWhiteBoard, @NonNull LinearLayout layoutReceivePayment) {
    this.rootView = rootView;
    this.contactsAddAction1 = contactsAddAction1;
    this.contactsAddAction2 = contactsAddAction2;
    this.contactsAddAction3 = contactsAddAction3;
    this.contactsAddAction4 = contactsAddAction4;
    this.contactsAddAction5 = contactsAddAction5;
    this.contactsAddAction6 = contactsAddAction6;
    this.contactsAddActionDivider = contactsAddActionDivider;
    this.layoutCreateGroup = layoutCreateGroup;
    this.viewCreateGroupDivider = viewCreateGroupDivider;
    this.layoutAddFriend = layoutAddFriend;
    this.layoutScan = layoutScan;
    this.layoutWhiteBoard = layoutWhiteBoard;
    this.layoutReceivePayment = layoutReceivePayment;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupContactsAddActionBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root is inflated without container layout parameters and not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupContactsAddActionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here; attachment is left to addView, which needs
    // a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(LayoutIds2.popup_contacts_add_action, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupContactsAddActionBinding bind(@NonNull View rootView) {
    int id;
    // Every step records its id before searching, so a break leaves the failed id in id; if the
    // first six actions and contactsAddActionDivider are found but layout_create_group is not,
    // eight searches run and the message names layout_create_group.
    missingId: {
      id = ResourceIds.contacts_add_action_1;
      // findChildViewById is generic, so assigning to a LinearLayout inserts a cast that throws
      // ClassCastException if the view with this id is some other class; the same holds for each
      // LinearLayout lookup below.
      LinearLayout contactsAddAction1 = ViewBindings.findChildViewById(rootView, id);
      if (contactsAddAction1 == null) {
        break missingId;
      }

      id = ResourceIds.contacts_add_action_2;
      LinearLayout contactsAddAction2 = ViewBindings.findChildViewById(rootView, id);
      if (contactsAddAction2 == null) {
        break missingId;
      }

      id = ResourceIds.contacts_add_action_3;
      LinearLayout contactsAddAction3 = ViewBindings.findChildViewById(rootView, id);
      if (contactsAddAction3 == null) {
        break missingId;
      }

      id = ResourceIds.contacts_add_action_4;
      LinearLayout contactsAddAction4 = ViewBindings.findChildViewById(rootView, id);
      if (contactsAddAction4 == null) {
        break missingId;
      }

      id = ResourceIds.contacts_add_action_5;
      LinearLayout contactsAddAction5 = ViewBindings.findChildViewById(rootView, id);
      if (contactsAddAction5 == null) {
        break missingId;
      }

      id = ResourceIds.contacts_add_action_6;
      LinearLayout contactsAddAction6 = ViewBindings.findChildViewById(rootView, id);
      if (contactsAddAction6 == null) {
        break missingId;
      }

      id = ResourceIds.contacts_add_action_divider;
      View contactsAddActionDivider = ViewBindings.findChildViewById(rootView, id);
      if (contactsAddActionDivider == null) {
        break missingId;
      }

      id = ResourceIds.layout_create_group;
      LinearLayout layoutCreateGroup = ViewBindings.findChildViewById(rootView, id);
      if (layoutCreateGroup == null) {
        break missingId;
      }

      id = ResourceIds.view_create_group_divider;
      View viewCreateGroupDivider = ViewBindings.findChildViewById(rootView, id);
      if (viewCreateGroupDivider == null) {
        break missingId;
      }

      id = ResourceIds.layout_add_friend;
      LinearLayout layoutAddFriend = ViewBindings.findChildViewById(rootView, id);
      if (layoutAddFriend == null) {
        break missingId;
      }

      id = ResourceIds.layout_scan;
      LinearLayout layoutScan = ViewBindings.findChildViewById(rootView, id);
      if (layoutScan == null) {
        break missingId;
      }

      id = ResourceIds.layout_white_board;
      LinearLayout layoutWhiteBoard = ViewBindings.findChildViewById(rootView, id);
      if (layoutWhiteBoard == null) {
        break missingId;
      }

      // Last lookup; passing it means every one of the thirteen ids was found.
      id = ResourceIds.layout_receive_payment;
      LinearLayout layoutReceivePayment = ViewBindings.findChildViewById(rootView, id);
      if (layoutReceivePayment == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups succeeded; the cast throws ClassCastException if
      // the root is not a FrameLayout.
      return new PopupContactsAddActionBinding((FrameLayout) rootView, contactsAddAction1,
          contactsAddAction2, contactsAddAction3, contactsAddAction4, contactsAddAction5,
          contactsAddAction6, contactsAddActionDivider, layoutCreateGroup, viewCreateGroupDivider, layoutAddFriend, layoutScan, layoutWhiteBoard, layoutReceivePayment);
    }
    // The failed numeric id is resolved to its resource name so the message can name it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
