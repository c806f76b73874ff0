/*
 * Binds the item_choose_friend layout: a ConstraintLayout root holding an AvatarView, an ImageView
 * and a TextView. inflate creates the tree and passes it to bind. bind finds avatar, check_icon
 * and friend_name_text in that order and throws a NullPointerException naming the first one
 * absent.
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

public final class ItemChooseFriendBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final AvatarView avatar;

  @NonNull
  public final ImageView checkIcon;

  /**
   * Filled from the friend_name_text id, not from an id matching the field name, so the layout has
   * to keep that id on this view.
   */
  @NonNull
  public final TextView nameText;

  public ItemChooseFriendBinding(@NonNull ConstraintLayout rootView, @NonNull AvatarView avatar,
      @NonNull ImageView checkIcon, @NonNull TextView nameText) {
    this.rootView = rootView;
    this.avatar = avatar;
    this.checkIcon = checkIcon;
    this.nameText = nameText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemChooseFriendBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemChooseFriendBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is the item root even when a parent is given.
    View root = inflater.inflate(LayoutIds2.item_choose_friend, parent, false);
    // Runs only when attachToParent is true, and then it needs a non-null parent because nothing
    // checks for null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemChooseFriendBinding bind(@NonNull View rootView) {
    int id;
    // A break leaves id holding the failed lookup. For example, if check_icon is missing, avatar
    // is found, the second step breaks, and the message names check_icon.
    missingId: {
      id = ResourceIds.avatar;
      AvatarView avatar = (AvatarView) ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }

      id = ResourceIds.check_icon;
      ImageView checkIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (checkIcon == null) {
        break missingId;
      }

      id = ResourceIds.friend_name_text;
      TextView nameText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      // The root is cast rather than looked up, so a root of another type throws
      // ClassCastException instead of the missing-view message.
      return new ItemChooseFriendBinding((ConstraintLayout) rootView, avatar, checkIcon, nameText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
