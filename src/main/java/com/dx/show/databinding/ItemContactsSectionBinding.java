/*
 * Binds the item_contacts_section layout, whose root is itself a TextView. No child lookup takes
 * place, so label and rootView end up as the same object.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

public final class ItemContactsSectionBinding implements ViewBinding {
  @NonNull
  public final TextView rootView;

  @NonNull
  public final TextView label;

  public ItemContactsSectionBinding(@NonNull TextView rootView, @NonNull TextView label) {
    this.rootView = rootView;
    this.label = label;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemContactsSectionBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached with no parent, so no container layout params apply.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemContactsSectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false here so that bind receives the TextView root. With a null parent,
    // attachToParent must be false or addView throws.
    View root = inflater.inflate(LayoutIds2.item_contacts_section, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemContactsSectionBinding bind(@NonNull View rootView) {
    // Rejects a null view with a NullPointerException whose message is "rootView".
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root doubles as the label, and the cast throws ClassCastException if the view is not a
    // TextView.
    TextView label = (TextView) rootView;

    return new ItemContactsSectionBinding((TextView) rootView, label);
  }
}
