/*
 * Binds the icon and message text of a default empty-state layout that is always inflated straight
 * into a given parent. Unlike the other bindings, it has a single inflate method that requires the
 * parent. bind then searches the parent itself, so the root held by the binding is that parent and
 * not a view of the layout.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ViewDefaultEmptyStateBinding implements ViewBinding {
  @NonNull
  public final View rootView;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView messageText;

  public ViewDefaultEmptyStateBinding(@NonNull View rootView, @NonNull ImageView icon,
      @NonNull TextView messageText) {
    this.rootView = rootView;
    this.icon = icon;
    this.messageText = messageText;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewDefaultEmptyStateBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The NonNull annotation is not enforced at run time, so a null parent is rejected here before
    // inflating.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the inflated views to parent, so no addView is needed.
    inflater.inflate(LayoutIds2.viewDefaultEmptyState, parent);
    // Binding the parent makes rootView the parent container. Any views the parent already holds
    // are searched too.
    return bind(parent);
  }

  @NonNull
  public static ViewDefaultEmptyStateBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = ResourceIds.iconId;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = ResourceIds.messageTextId;
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      // No cast is applied, because the root is kept as a plain View of whatever type the parent
      // is.
      return new ViewDefaultEmptyStateBinding(rootView, icon, messageText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
