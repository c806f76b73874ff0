/*
 * Wraps the item_contacts_shortcut layout, a ConstraintLayout holding an icon image, a badge image
 * and a text label. bind looks up the three children by the shortcut_icon, shortcut_badge and
 * shortcut_label ids and stores them in final fields. Both inflate overloads delegate to bind
 * after inflation. Any absent child aborts with a NullPointerException naming its id.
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

public final class ItemContactsShortcutBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView icon;

  /**
   * Both icon and badge are required, so a layout that omits shortcut_badge cannot be bound at
   * all.
   */
  @NonNull
  public final ImageView badge;

  @NonNull
  public final TextView label;

  public ItemContactsShortcutBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView icon,
      @NonNull ImageView badge, @NonNull TextView label) {
    this.rootView = rootView;
    this.icon = icon;
    this.badge = badge;
    this.label = label;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemContactsShortcutBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience overload: no parent and no attach, so layout params come only from the layout
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemContactsShortcutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed so the return value is the new root. The attach, when requested, happens
    // through addView, which requires a non-null parent.
    View root = inflater.inflate(LayoutIds2.item_contacts_shortcut, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemContactsShortcutBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first one missing is reported by its resource name.
    int id;
    missingId: {
      // Checked first, so a layout missing every child is reported as missing shortcut_icon.
      id = ResourceIds.shortcut_icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = ResourceIds.shortcut_badge;
      ImageView badge = ViewBindings.findChildViewById(rootView, id);
      if (badge == null) {
        break missingId;
      }

      id = ResourceIds.shortcut_label;
      TextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      // Reached only when all three lookups succeed. The root must be a ConstraintLayout or the
      // cast throws.
      return new ItemContactsShortcutBinding((ConstraintLayout) rootView, icon, badge, label);
    }
    // getResourceName turns the numeric id of the failed lookup into its package:type/name form
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
