/*
 * Holds typed references to the visitor row's views: an arrow image, a custom avatar, nickname and
 * time texts, and a divider. Either inflate overload builds the layout and passes its root to
 * bind, which checks the five children in a fixed order and stops at the first absent one. Callers
 * then read the final fields, and getRoot returns the ConstraintLayout for adapters or parents to
 * use.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dx.show.ui.widgets.AvatarView;

public final class ItemMineVisitorBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView arrow;

  @NonNull
  public final AvatarView avatar;

  @NonNull
  public final TextView nickname;

  @NonNull
  public final TextView time;

  @NonNull
  public final View divider;

  /**
   * Stores the given views as they are; no lookup or null check happens here, so the non-null
   * contract rests on bind or the caller.
   */
  public ItemMineVisitorBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView arrow,
      @NonNull AvatarView avatar, @NonNull TextView nickname, @NonNull TextView time, @NonNull View divider) {
    this.rootView = rootView;
    this.arrow = arrow;
    this.avatar = avatar;
    this.nickname = nickname;
    this.time = time;
    this.divider = divider;
  }

  @NonNull
  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMineVisitorBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout root gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMineVisitorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutIds2.item_mine_visitor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMineVisitorBinding bind(@NonNull View rootView) {
    int id;
    // Breaking out of this labeled block skips the return and falls through to the error path with
    // id still set to the view just searched for.
    missingId: {
      id = ResourceIds.arrow;
      ImageView arrow = ViewBindings.findChildViewById(rootView, id);
      if (arrow == null) {
        break missingId;
      }

      id = ResourceIds.avatar;
      AvatarView avatar = ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }

      id = ResourceIds.nickname;
      TextView nickname = ViewBindings.findChildViewById(rootView, id);
      if (nickname == null) {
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

      return new ItemMineVisitorBinding((ConstraintLayout) rootView, arrow, avatar, nickname, time, divider);
    }
    // getResourceName turns the int id into its full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
