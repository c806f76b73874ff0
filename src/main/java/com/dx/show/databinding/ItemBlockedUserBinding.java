/*
 * Binds the item_blocked_user layout: a ConstraintLayout root holding an AvatarView, two TextViews
 * and a divider. inflate creates the tree and hands it to bind. bind looks up avatar, name_text,
 * remark_text and divider in that order and throws a NullPointerException naming the first one not
 * found.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dx.show.ui.widgets.AvatarView;

public final class ItemBlockedUserBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final AvatarView avatar;

  @NonNull
  public final TextView nameText;

  /**
   * Filled from the remark_text id, so the layout has to keep that id on the view this field
   * stands for.
   */
  @NonNull
  public final TextView descText;

  /**
   * Plain View, so bind takes any element carrying the divider id without casting it.
   */
  @NonNull
  public final View divider;

  public ItemBlockedUserBinding(@NonNull ConstraintLayout rootView, @NonNull AvatarView avatar,
      @NonNull TextView nameText, @NonNull TextView descText, @NonNull View divider) {
    this.rootView = rootView;
    this.avatar = avatar;
    this.nameText = nameText;
    this.descText = descText;
    this.divider = divider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBlockedUserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBlockedUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutIds2.item_blocked_user, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after attaching, so a missing view throws with the root already added to
    // parent.
    return bind(root);
  }

  @NonNull
  public static ItemBlockedUserBinding bind(@NonNull View rootView) {
    int id;
    // The id is set before each search, so a break reports the first one missing. For example,
    // with remark_text absent, avatar and name_text are found and the message names remark_text.
    missingId: {
      id = ResourceIds.avatar;
      AvatarView avatar = (AvatarView) ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }

      id = ResourceIds.name_text;
      TextView nameText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = ResourceIds.remark_text;
      TextView descText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (descText == null) {
        break missingId;
      }

      id = ResourceIds.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      // The root is cast, not looked up, so a non-ConstraintLayout root throws ClassCastException
      // here.
      return new ItemBlockedUserBinding((ConstraintLayout) rootView, avatar, nameText, descText,
          divider);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
