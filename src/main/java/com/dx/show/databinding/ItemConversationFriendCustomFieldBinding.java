/*
 * Wraps the item_conversation_friend_custom_field layout, a LinearLayout with one text view for a
 * field's name and one for its value. Either inflate overload ends in bind, which finds field_name
 * and then field_value. bind throws a NullPointerException naming the first of those ids that is
 * absent.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemConversationFriendCustomFieldBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  /**
   * Required child. If it is missing, bind reports field_name even when field_value is missing
   * too, since field_name is checked first.
   */
  @NonNull
  public final TextView fieldName;

  @NonNull
  public final TextView fieldValue;

  public ItemConversationFriendCustomFieldBinding(@NonNull LinearLayout rootView,
      @NonNull TextView fieldName, @NonNull TextView fieldValue) {
    this.rootView = rootView;
    this.fieldName = fieldName;
    this.fieldValue = fieldValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemConversationFriendCustomFieldBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates the view detached with no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemConversationFriendCustomFieldBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflated root, not parent, reaches bind. Attaching is left to
    // addView, which fails if parent is null.
    View root = inflater.inflate(LayoutIds2.item_conversation_friend_custom_field, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemConversationFriendCustomFieldBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first one missing is reported by its resource name.
    int id;
    missingId: {
      id = ResourceIds.field_name;
      TextView fieldName = ViewBindings.findChildViewById(rootView, id);
      if (fieldName == null) {
        break missingId;
      }

      id = ResourceIds.field_value;
      // Assigning the generic result to TextView throws ClassCastException if the view under
      // field_value is of another type.
      TextView fieldValue = ViewBindings.findChildViewById(rootView, id);
      if (fieldValue == null) {
        break missingId;
      }

      // The cast demands a LinearLayout root.
      return new ItemConversationFriendCustomFieldBinding((LinearLayout) rootView, fieldName,
          fieldValue);
    }
    // Uses the id of the lookup that failed, so the message matches the child that could not be
    // found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
