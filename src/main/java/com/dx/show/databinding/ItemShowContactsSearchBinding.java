/*
 * Binds a layout rooted in a FrameLayout that holds an edit field, an image, a MotionLayout and a
 * cancel text view. inflate creates the tree and calls bind, which resolves the four children by
 * id in order. If one is missing, bind throws with that view's resource name.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemShowContactsSearchBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final AppCompatEditText editSearch;

  @NonNull
  public final ImageView imageSearch;

  @NonNull
  public final MotionLayout motionLayout;

  /**
   * Filled from the id text_search_cancel, so the id name in the layout differs from this field's
   * name.
   */
  @NonNull
  public final TextView textCancel;

  /**
   * No null checks happen here; bind is the path that ensures each reference was found.
   */
  public ItemShowContactsSearchBinding(@NonNull FrameLayout rootView,
      @NonNull AppCompatEditText editSearch, @NonNull ImageView imageSearch,
      @NonNull MotionLayout motionLayout, @NonNull TextView textCancel) {
    this.rootView = rootView;
    this.editSearch = editSearch;
    this.imageSearch = imageSearch;
    this.motionLayout = motionLayout;
    this.textCancel = textCancel;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemShowContactsSearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemShowContactsSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the inflater never attaches the root; the addView below does that
    // only when attachToParent is true.
    View root = inflater.inflate(LayoutIds2.item_show_contacts_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemShowContactsSearchBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = ResourceIds.edit_search;
      // The lookup casts to AppCompatEditText, so a view under edit_search that is not of that
      // class fails with ClassCastException.
      AppCompatEditText editSearch = ViewBindings.findChildViewById(rootView, id);
      if (editSearch == null) {
        break missingId;
      }

      id = ResourceIds.image_search;
      ImageView imageSearch = ViewBindings.findChildViewById(rootView, id);
      if (imageSearch == null) {
        break missingId;
      }

      id = ResourceIds.motion_layout;
      MotionLayout motionLayout = ViewBindings.findChildViewById(rootView, id);
      if (motionLayout == null) {
        break missingId;
      }

      id = ResourceIds.text_search_cancel;
      TextView textCancel = ViewBindings.findChildViewById(rootView, id);
      if (textCancel == null) {
        break missingId;
      }

      // The root must be a FrameLayout for this cast to succeed.
      return new ItemShowContactsSearchBinding((FrameLayout) rootView, editSearch, imageSearch,
          motionLayout, textCancel);
    }
    // id still holds the value of the failed lookup when control reaches here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
