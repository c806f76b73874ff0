/*
 * Holds the two action rows of the user relation popup, both LinearLayouts under a FrameLayout
 * root. inflate creates the layout and passes the root to bind, which requires both rows and
 * throws when either is missing.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class PopupUserRelationActionBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final LinearLayout firstAction;

  @NonNull
  public final LinearLayout secondAction;

  public PopupUserRelationActionBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout firstAction, @NonNull LinearLayout secondAction) {
    this.rootView = rootView;
    this.firstAction = firstAction;
    this.secondAction = secondAction;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupUserRelationActionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupUserRelationActionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is never delegated to the inflater. The root is added manually, which needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(LayoutIds2.popupUserRelationAction, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupUserRelationActionBinding bind(@NonNull View rootView) {
    int id;
    // If firstAction is missing, the break fires before secondAction is searched, so only the
    // first gap is reported.
    missingId: {
      id = ResourceIds.firstActionId;
      LinearLayout firstAction = ViewBindings.findChildViewById(rootView, id);
      if (firstAction == null) {
        break missingId;
      }

      id = ResourceIds.secondActionId;
      LinearLayout secondAction = ViewBindings.findChildViewById(rootView, id);
      if (secondAction == null) {
        break missingId;
      }

      // Throws ClassCastException if the root of the layout is not a FrameLayout.
      return new PopupUserRelationActionBinding((FrameLayout) rootView, firstAction, secondAction);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
