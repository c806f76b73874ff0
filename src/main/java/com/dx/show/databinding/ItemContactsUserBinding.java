/*
 * Holds the views of the item_contacts_user layout: a ConstraintLayout root, an AvatarView and a
 * name TextView. The name view is found under the user_name id. inflate produces the view tree and
 * bind resolves the children, in the order avatar then user_name. A missing child ends in a
 * NullPointerException naming the first id not found.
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

public final class ItemContactsUserBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final AvatarView avatar;

  /**
   * Resolved from the user_name id, not from an id named after this field.
   */
  @NonNull
  public final TextView nameText;

  public ItemContactsUserBinding(@NonNull ConstraintLayout rootView, @NonNull AvatarView avatar,
      @NonNull TextView nameText) {
    this.rootView = rootView;
    this.avatar = avatar;
    this.nameText = nameText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemContactsUserBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the caller owns attaching the returned root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemContactsUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Keeps attachToRoot false so that bind gets the inflated root rather than the container. A
    // null parent with attachToParent true makes addView throw.
    View root = inflater.inflate(LayoutIds2.item_contacts_user, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemContactsUserBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first one missing is reported by its resource name.
    int id;
    missingId: {
      id = ResourceIds.avatar;
      // findChildViewById searches the root's descendants by id and returns null when none
      // matches. A null result triggers the break.
      AvatarView avatar = ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }

      id = ResourceIds.user_name;
      TextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      // Requires a ConstraintLayout root, otherwise the cast throws ClassCastException.
      return new ItemContactsUserBinding((ConstraintLayout) rootView, avatar, nameText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
