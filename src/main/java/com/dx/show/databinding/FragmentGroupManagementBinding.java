/*
 * Binds the group-management layout. bind looks up fifteen required child views in constructor
 * order: two row layouts, three container views, five option LinearLayouts, a SlideSwitchView and
 * four TextViews. It then casts the root to ConstraintLayout and builds the binding. The inflate
 * overloads inflate the layout first and then delegate to bind. Lookups stop at the first missing
 * ID, whose resource name goes into a NullPointerException, so a binding produced by bind never
 * holds a null view.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dx.show.ui.widgets.SlideSwitchView;

public final class FragmentGroupManagementBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout adminLayout;

  /**
   * Taken from header_container, bound here as a FrameLayout although other bindings in this
   * package read the same ID as a LinearLayout.
   */
  @NonNull
  public final FrameLayout avatarFrame;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final LinearLayout exitLayout;

  @NonNull
  public final TextView exitText;

  @NonNull
  public final LinearLayout inviteLayout;

  /**
   * Taken from group_name_text, not from name_text, which the friend-request binding uses.
   */
  @NonNull
  public final TextView nameText;

  @NonNull
  public final LinearLayout nameLayout;

  @NonNull
  public final TextView noticeText;

  /**
   * Taken from content_container.
   */
  @NonNull
  public final FrameLayout noticeFrame;

  /**
   * Found by its own ID, independent of muteLayout; the binding sets no link between the switch
   * and its row.
   */
  @NonNull
  public final SlideSwitchView muteSwitch;

  @NonNull
  public final LinearLayout muteLayout;

  @NonNull
  public final LinearLayout ownerLayout;

  @NonNull
  public final LinearLayout rowOne;

  @NonNull
  public final LinearLayout rowTwo;

  /**
   * Ten of these view parameters are LinearLayouts or FrameLayouts and four are TextViews.
   * Argument order in bind is the only thing keeping each field on the right view, and a swapped
   * pair compiles.
   */
  public FragmentGroupManagementBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout rowOne, @NonNull LinearLayout rowTwo,
      @NonNull FrameLayout avatarFrame, @NonNull LinearLayout nameLayout,
      @NonNull FrameLayout noticeFrame, @NonNull LinearLayout ownerLayout,
      @NonNull LinearLayout adminLayout, @NonNull LinearLayout muteLayout,
      @NonNull LinearLayout inviteLayout, @NonNull LinearLayout exitLayout,
      @NonNull SlideSwitchView muteSwitch, @NonNull TextView nameText,
      @NonNull TextView descriptionText, @NonNull TextView noticeText,
      @NonNull TextView exitText) {
    this.rootView = rootView;
    this.adminLayout = adminLayout;
    this.avatarFrame = avatarFrame;
    this.descriptionText = descriptionText;
    this.exitLayout = exitLayout;
    this.exitText = exitText;
    this.inviteLayout = inviteLayout;
    this.nameText = nameText;
    this.nameLayout = nameLayout;
    this.noticeText = noticeText;
    this.noticeFrame = noticeFrame;
    this.muteSwitch = muteSwitch;
    this.muteLayout = muteLayout;
    this.ownerLayout = ownerLayout;
    this.rowOne = rowOne;
    this.rowTwo = rowTwo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGroupManagementBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attach fixed at false, so the returned view is the layout root that bind
   * expects. Attaching happens afterwards through addView, which needs a non-null parent whenever
   * attachToParent is true.
   */
  @NonNull
  public static FragmentGroupManagementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutIds2.fragment_group_management, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * id tracks the lookup in progress. For example, if mute_switch is absent, the first ten lookups
   * succeed, id holds mute_switch when the break fires, and the message names that ID.
   */
  @NonNull
  public static FragmentGroupManagementBinding bind(@NonNull View rootView) {
    int id;
    // One labelled block gives all fifteen lookups a single error path; every break lands after
    // the block with id set.
    missingId: {
      id = ResourceIds.row_one;
      LinearLayout rowOne = ViewBindings.findChildViewById(rootView, id);
      if (rowOne == null) {
        break missingId;
      }

      id = ResourceIds.row_two;
      LinearLayout rowTwo = ViewBindings.findChildViewById(rootView, id);
      if (rowTwo == null) {
        break missingId;
      }

      id = ResourceIds.header_container;
      FrameLayout avatarFrame = ViewBindings.findChildViewById(rootView, id);
      if (avatarFrame == null) {
        break missingId;
      }

      id = ResourceIds.name_container;
      LinearLayout nameLayout = ViewBindings.findChildViewById(rootView, id);
      if (nameLayout == null) {
        break missingId;
      }

      id = ResourceIds.content_container;
      FrameLayout noticeFrame = ViewBindings.findChildViewById(rootView, id);
      if (noticeFrame == null) {
        break missingId;
      }

      id = ResourceIds.owner_layout;
      LinearLayout ownerLayout = ViewBindings.findChildViewById(rootView, id);
      if (ownerLayout == null) {
        break missingId;
      }

      id = ResourceIds.admin_layout;
      LinearLayout adminLayout = ViewBindings.findChildViewById(rootView, id);
      if (adminLayout == null) {
        break missingId;
      }

      id = ResourceIds.mute_layout;
      LinearLayout muteLayout = ViewBindings.findChildViewById(rootView, id);
      if (muteLayout == null) {
        break missingId;
      }

      id = ResourceIds.invite_layout;
      LinearLayout inviteLayout = ViewBindings.findChildViewById(rootView, id);
      if (inviteLayout == null) {
        break missingId;
      }

      id = ResourceIds.exit_layout;
      LinearLayout exitLayout = ViewBindings.findChildViewById(rootView, id);
      if (exitLayout == null) {
        break missingId;
      }

      id = ResourceIds.mute_switch;
      SlideSwitchView muteSwitch = ViewBindings.findChildViewById(rootView, id);
      if (muteSwitch == null) {
        break missingId;
      }

      id = ResourceIds.group_name_text;
      TextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = ResourceIds.description_text;
      TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      id = ResourceIds.notice_text;
      TextView noticeText = ViewBindings.findChildViewById(rootView, id);
      if (noticeText == null) {
        break missingId;
      }

      id = ResourceIds.exit_text;
      TextView exitText = ViewBindings.findChildViewById(rootView, id);
      if (exitText == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root element is not a ConstraintLayout, even
      // though every child was found.
      return new FragmentGroupManagementBinding((ConstraintLayout) rootView, rowOne, rowTwo,
          avatarFrame, nameLayout, noticeFrame, ownerLayout, adminLayout, muteLayout,
          inviteLayout, exitLayout, muteSwitch, nameText, descriptionText, noticeText, exitText);
    }
    // getResourceName produces the readable name used in the message, and throws
    // Resources.NotFoundException for an ID these resources do not know.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
