/*
 * Maps the group list row layout to fields for its group avatar, arrow, name, subtitle and
 * divider. inflate creates the view tree and defers to bind. bind resolves the five children by id
 * in order, casts the root to ConstraintLayout and returns a holder whose fields never change. If
 * any child is absent, bind throws a NullPointerException carrying that child's resource name
 * instead of returning a partly filled binding.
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

import com.dx.show.ui.widgets.GroupAvatarView;

public final class ItemMyGroupBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * The lookup in bind is generic, so a view with this id of another class fails at the assignment
   * with ClassCastException.
   */
  @NonNull
  public final GroupAvatarView groupAvatar;

  @NonNull
  public final ImageView arrow;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final View divider;

  public ItemMyGroupBinding(@NonNull ConstraintLayout rootView, @NonNull GroupAvatarView groupAvatar,
      @NonNull ImageView arrow, @NonNull TextView name, @NonNull TextView subtitle, @NonNull View divider) {
    this.rootView = rootView;
    this.groupAvatar = groupAvatar;
    this.arrow = arrow;
    this.name = name;
    this.subtitle = subtitle;
    this.divider = divider;
  }

  @NonNull
  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMyGroupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMyGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated unattached and added to parent only when asked, so layout params come
    // from parent either way.
    View root = inflater.inflate(LayoutIds2.item_my_group, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMyGroupBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = ResourceIds.group_avatar;
      GroupAvatarView groupAvatar = ViewBindings.findChildViewById(rootView, id);
      if (groupAvatar == null) {
        break missingId;
      }

      // The arrow and divider ids are also used by other bindings in this package; the lookup is
      // scoped to rootView, so only this row's children match.
      id = ResourceIds.arrow;
      ImageView arrow = ViewBindings.findChildViewById(rootView, id);
      if (arrow == null) {
        break missingId;
      }

      id = ResourceIds.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = ResourceIds.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = ResourceIds.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      return new ItemMyGroupBinding((ConstraintLayout) rootView, groupAvatar, arrow, name, subtitle, divider);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
