/*
 * Gives typed access to the new-contact row: avatar, an action container, nickname, content,
 * remark and time texts, and a divider. The layout is inflated, or an existing root passed in, and
 * bind walks the seven required children in a fixed order, each lookup reusing one id variable.
 * Success yields a holder of final fields rooted at a ConstraintLayout. The first child not found
 * ends the walk and raises an exception naming it, so a layout edit that drops or renames an id
 * shows up at bind time.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dx.show.ui.widgets.AvatarView;

public final class ItemNewContactBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final AvatarView avatar;

  /**
   * A LinearLayout here; bind's assignment fails with ClassCastException if the view with this id
   * is of another class.
   */
  @NonNull
  public final LinearLayout actionContainer;

  @NonNull
  public final TextView nickname;

  @NonNull
  public final TextView content;

  @NonNull
  public final TextView remark;

  @NonNull
  public final TextView time;

  @NonNull
  public final View divider;

  public ItemNewContactBinding(@NonNull ConstraintLayout rootView, @NonNull AvatarView avatar,
      @NonNull LinearLayout actionContainer, @NonNull TextView nickname, @NonNull TextView content,
      @NonNull TextView remark, @NonNull TextView time, @NonNull View divider) {
    this.rootView = rootView;
    this.avatar = avatar;
    this.actionContainer = actionContainer;
    this.nickname = nickname;
    this.content = content;
    this.remark = remark;
    this.time = time;
    this.divider = divider;
  }

  @NonNull
  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemNewContactBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemNewContactBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent, when given, only supplies layout params at inflation; the view is added to it
    // afterwards, and only if attachToParent is true.
    View root = inflater.inflate(LayoutIds2.item_new_contact, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemNewContactBinding bind(@NonNull View rootView) {
    int id;
    // Seven lookups share this block, and a break from any of them lands at the error path below.
    // For example, a layout with no remark view passes avatar through content, then breaks with id
    // set to remark.
    missingId: {
      id = ResourceIds.avatar;
      AvatarView avatar = ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }

      id = ResourceIds.action_container;
      LinearLayout actionContainer = ViewBindings.findChildViewById(rootView, id);
      if (actionContainer == null) {
        break missingId;
      }

      id = ResourceIds.nickname;
      TextView nickname = ViewBindings.findChildViewById(rootView, id);
      if (nickname == null) {
        break missingId;
      }

      id = ResourceIds.content;
      TextView content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = ResourceIds.remark;
      TextView remark = ViewBindings.findChildViewById(rootView, id);
      if (remark == null) {
        break missingId;
      }

      id = ResourceIds.time;
      TextView time = ViewBindings.findChildViewById(rootView, id);
      if (time == null) {
        break missingId;
      }

      id = ResourceIds.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      return new ItemNewContactBinding((ConstraintLayout) rootView, avatar, actionContainer, nickname, content,
          remark, time, divider);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
