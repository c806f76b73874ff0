/*
 * Wraps a layout rooted in a LinearLayout that holds an edit field, two inner LinearLayouts and
 * four text views, exposing each view as a final field. inflate builds the tree and calls bind.
 * bind checks the seven children in a fixed order and throws naming the first missing id.
 * Otherwise it hands the children to the constructor in the same order.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemShowPushPackageBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final EditText editContent;

  @NonNull
  public final LinearLayout leftContainer;

  @NonNull
  public final LinearLayout rightContainer;

  /**
   * Bound from text_package_title, not text_title, so the field name does not give the id.
   */
  @NonNull
  public final TextView textTitle;

  @NonNull
  public final TextView textConfirm;

  @NonNull
  public final TextView textTip;

  @NonNull
  public final TextView textCancel;

  /**
   * Four TextView parameters sit side by side, so a swapped argument compiles and binds the wrong
   * view. Keep the order of the call in bind.
   */
  public ItemShowPushPackageBinding(@NonNull LinearLayout rootView, @NonNull EditText editContent,
      @NonNull LinearLayout leftContainer, @NonNull LinearLayout rightContainer,
      @NonNull TextView textTitle, @NonNull TextView textConfirm, @NonNull TextView textTip,
      @NonNull TextView textCancel) {
    this.rootView = rootView;
    this.editContent = editContent;
    this.leftContainer = leftContainer;
    this.rightContainer = rightContainer;
    this.textTitle = textTitle;
    this.textConfirm = textConfirm;
    this.textTip = textTip;
    this.textCancel = textCancel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemShowPushPackageBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means no layout params are generated for the root element.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemShowPushPackageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed for layout params only; the root is attached by the addView call below
    // when attachToParent is set.
    View root = inflater.inflate(LayoutIds2.item_show_push_package, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemShowPushPackageBinding bind(@NonNull View rootView) {
    int id;
    // Breaking out leaves id at the lookup that failed. For example, if right_container is absent,
    // the later lookups, including text_package_title, are skipped and the message names
    // right_container.
    missingId: {
      id = ResourceIds.edit_content;
      EditText editContent = ViewBindings.findChildViewById(rootView, id);
      if (editContent == null) {
        break missingId;
      }

      id = ResourceIds.left_container;
      LinearLayout leftContainer = ViewBindings.findChildViewById(rootView, id);
      if (leftContainer == null) {
        break missingId;
      }

      id = ResourceIds.right_container;
      LinearLayout rightContainer = ViewBindings.findChildViewById(rootView, id);
      if (rightContainer == null) {
        break missingId;
      }

      id = ResourceIds.text_package_title;
      TextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      id = ResourceIds.text_confirm;
      TextView textConfirm = ViewBindings.findChildViewById(rootView, id);
      if (textConfirm == null) {
        break missingId;
      }

      id = ResourceIds.text_tip;
      TextView textTip = ViewBindings.findChildViewById(rootView, id);
      if (textTip == null) {
        break missingId;
      }

      id = ResourceIds.text_cancel;
      TextView textCancel = ViewBindings.findChildViewById(rootView, id);
      if (textCancel == null) {
        break missingId;
      }

      // The cast needs a LinearLayout root; any other root class throws ClassCastException.
      return new ItemShowPushPackageBinding((LinearLayout) rootView, editContent, leftContainer,
          rightContainer, textTitle, textConfirm, textTip, textCancel);
    }
    // getResourceName converts the numeric id into the resource name shown in the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
