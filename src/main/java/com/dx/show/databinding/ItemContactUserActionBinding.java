/*
 * Builds a holder for the item_contact_user_action layout: a ConstraintLayout root with an avatar,
 * four text views and a divider. Callers either inflate the layout through one of the two inflate
 * overloads or hand an existing view to bind. Both paths run the same bind logic, which looks up
 * the six children in a fixed order. It stops at the first missing one and throws a
 * NullPointerException carrying that resource name. Callers then read the children straight from
 * the public final fields, without further lookups.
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

public final class ItemContactUserActionBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final AvatarView avatar;

  @NonNull
  public final TextView primaryText;

  @NonNull
  public final TextView secondaryText;

  @NonNull
  public final TextView tertiaryText;

  @NonNull
  public final TextView actionText;

  /**
   * Typed as plain View, so any widget under the divider id satisfies the lookup and no cast can
   * fail for it.
   */
  @NonNull
  public final View divider;

  public ItemContactUserActionBinding(@NonNull ConstraintLayout rootView,
      @NonNull AvatarView avatar, @NonNull TextView primaryText,
      @NonNull TextView secondaryText, @NonNull TextView tertiaryText,
      @NonNull TextView actionText, @NonNull View divider) {
    this.rootView = rootView;
    this.avatar = avatar;
    this.primaryText = primaryText;
    this.secondaryText = secondaryText;
    this.tertiaryText = tertiaryText;
    this.actionText = actionText;
    this.divider = divider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemContactUserActionBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with a null parent and no attach, so the caller must add getRoot() to a
    // container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemContactUserActionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false so the returned view is the layout root, not parent. The
    // optional addView below does the attaching, and it throws if parent is null while
    // attachToParent is true.
    View root = inflater.inflate(LayoutIds2.item_contact_user_action, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemContactUserActionBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first one missing is reported by its resource name.
    int id;
    missingId: {
      // The lookup order decides which id is reported. If both primary_text and divider are
      // absent, the message names primary_text, because avatar and primary_text are checked first.
      id = ResourceIds.avatar;
      AvatarView avatar = ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }

      id = ResourceIds.primary_text;
      TextView primaryText = ViewBindings.findChildViewById(rootView, id);
      if (primaryText == null) {
        break missingId;
      }

      id = ResourceIds.secondary_text;
      TextView secondaryText = ViewBindings.findChildViewById(rootView, id);
      if (secondaryText == null) {
        break missingId;
      }

      id = ResourceIds.tertiary_text;
      TextView tertiaryText = ViewBindings.findChildViewById(rootView, id);
      if (tertiaryText == null) {
        break missingId;
      }

      id = ResourceIds.action_text;
      TextView actionText = ViewBindings.findChildViewById(rootView, id);
      if (actionText == null) {
        break missingId;
      }

      id = ResourceIds.divider;
      // findChildViewById returns null when no descendant has this id, which sends control to the
      // throw below.
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      // The cast requires the inflated root to be a ConstraintLayout, otherwise a
      // ClassCastException is thrown here.
      return new ItemContactUserActionBinding((ConstraintLayout) rootView, avatar, primaryText,
          secondaryText, tertiaryText, actionText, divider);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
