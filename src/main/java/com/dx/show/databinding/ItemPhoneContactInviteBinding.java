/*
 * Binds the phone-contact invite row to final fields for two text views and a divider under a
 * ConstraintLayout root. inflate builds the layout and calls bind, which resolves the three
 * children in order. bind then returns the holder, or throws naming the first id it could not
 * find.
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

public final class ItemPhoneContactInviteBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView nickname;

  @NonNull
  public final TextView name;

  @NonNull
  public final View divider;

  public ItemPhoneContactInviteBinding(@NonNull ConstraintLayout rootView, @NonNull TextView nickname,
      @NonNull TextView name, @NonNull View divider) {
    this.rootView = rootView;
    this.nickname = nickname;
    this.name = name;
    this.divider = divider;
  }

  @NonNull
  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPhoneContactInviteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPhoneContactInviteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false and then calling addView means the root is added at most once;
    // attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(LayoutIds2.item_phone_contact_invite, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPhoneContactInviteBinding bind(@NonNull View rootView) {
    int id;
    // id is overwritten before each lookup, so on a break it holds the id that came back null; if
    // only divider is missing, the message names divider.
    missingId: {
      id = ResourceIds.nickname;
      TextView nickname = ViewBindings.findChildViewById(rootView, id);
      if (nickname == null) {
        break missingId;
      }

      id = ResourceIds.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = ResourceIds.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      // The root is cast, not looked up; a root of another class raises ClassCastException.
      return new ItemPhoneContactInviteBinding((ConstraintLayout) rootView, nickname, name, divider);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
