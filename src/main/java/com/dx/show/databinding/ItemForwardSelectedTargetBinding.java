/*
 * Binds a selected forward target item: one included avatar layout and a name text under a
 * LinearLayout root. bind resolves the included view, wraps it with
 * ItemForwardSelectedAvatarBinding.bind, then finds the name text. Any missing view aborts with a
 * NullPointerException naming it.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemForwardSelectedTargetBinding implements ViewBinding {
  @NonNull
  public final LinearLayout root;

  /**
   * Nested binding; the avatar widgets are reached through avatar.groupAvatar and
   * avatar.avatarView.
   */
  @NonNull
  public final ItemForwardSelectedAvatarBinding avatar;

  @NonNull
  public final TextView nameText;

  public ItemForwardSelectedTargetBinding(@NonNull LinearLayout root,
      @NonNull ItemForwardSelectedAvatarBinding avatar, @NonNull TextView nameText) {
    this.root = root;
    this.avatar = avatar;
    this.nameText = nameText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static ItemForwardSelectedTargetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemForwardSelectedTargetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and attaches afterwards so that bind receives the item root; parent must
    // be non-null when attachToParent is true.
    View root = inflater.inflate(LayoutIds.itemForwardSelectedTarget, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemForwardSelectedTargetBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = ResourceIds.avatar;
      View avatar = ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }
      // A failure inside the included layout surfaces here with the inner ID, before
      // targetNameText is checked.
      ItemForwardSelectedAvatarBinding binding_avatar = ItemForwardSelectedAvatarBinding.bind(avatar);

      // Uses the same ID, targetNameText, as the name view in ItemForwardTargetBinding.
      id = ResourceIds.targetNameText;
      TextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout.
      return new ItemForwardSelectedTargetBinding((LinearLayout) rootView, binding_avatar,
          nameText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
