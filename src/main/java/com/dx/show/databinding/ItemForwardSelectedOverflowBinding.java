/*
 * Binds the overflow row for selected forward targets: three included avatar layouts and a count
 * text inside a frame, under a LinearLayout root. bind finds each included root by ID and at once
 * hands it to ItemForwardSelectedAvatarBinding.bind, so all three nested bindings are built before
 * the count views are looked up. Each avatar is held as a whole binding rather than as a view,
 * which gives access to its inner group and single avatar widgets.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemForwardSelectedOverflowBinding implements ViewBinding {
  @NonNull
  public final LinearLayout root;

  /**
   * Nested binding for the included view with ID firstAvatar; its getRoot() returns that included
   * FrameLayout.
   */
  @NonNull
  public final ItemForwardSelectedAvatarBinding firstAvatar;

  @NonNull
  public final ItemForwardSelectedAvatarBinding secondAvatar;

  @NonNull
  public final ItemForwardSelectedAvatarBinding thirdAvatar;

  @NonNull
  public final FrameLayout countFrame;

  @NonNull
  public final TextView countText;

  public ItemForwardSelectedOverflowBinding(@NonNull LinearLayout root,
      @NonNull ItemForwardSelectedAvatarBinding firstAvatar,
      @NonNull ItemForwardSelectedAvatarBinding secondAvatar,
      @NonNull ItemForwardSelectedAvatarBinding thirdAvatar,
      @NonNull FrameLayout countFrame, @NonNull TextView countText) {
    this.root = root;
    this.firstAvatar = firstAvatar;
    this.secondAvatar = secondAvatar;
    this.thirdAvatar = thirdAvatar;
    this.countFrame = countFrame;
    this.countText = countText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static ItemForwardSelectedOverflowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemForwardSelectedOverflowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and attaches by hand so that bind gets the row root; a true attachToParent
    // requires a non-null parent.
    View root = inflater.inflate(LayoutIds.itemForwardSelectedOverflow, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemForwardSelectedOverflowBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = ResourceIds.firstAvatar;
      // Looked up as a plain View because only the included root is needed here; the nested bind
      // checks its type through its own cast.
      View firstAvatar = ViewBindings.findChildViewById(rootView, id);
      if (firstAvatar == null) {
        break missingId;
      }
      // Runs before the next lookup, so a missing child inside the first avatar throws from the
      // nested bind with that inner ID. For example, an absent groupAvatar inside firstAvatar is
      // reported as groupAvatar, even if secondAvatar is also missing.
      ItemForwardSelectedAvatarBinding binding_firstAvatar = ItemForwardSelectedAvatarBinding.bind(firstAvatar);

      id = ResourceIds.secondAvatar;
      View secondAvatar = ViewBindings.findChildViewById(rootView, id);
      if (secondAvatar == null) {
        break missingId;
      }
      ItemForwardSelectedAvatarBinding binding_secondAvatar = ItemForwardSelectedAvatarBinding.bind(secondAvatar);

      id = ResourceIds.thirdAvatar;
      View thirdAvatar = ViewBindings.findChildViewById(rootView, id);
      if (thirdAvatar == null) {
        break missingId;
      }
      ItemForwardSelectedAvatarBinding binding_thirdAvatar = ItemForwardSelectedAvatarBinding.bind(thirdAvatar);

      // The count views are resolved only after all three avatar bindings have succeeded.
      id = ResourceIds.countFrame;
      FrameLayout countFrame = ViewBindings.findChildViewById(rootView, id);
      if (countFrame == null) {
        break missingId;
      }

      id = ResourceIds.countText;
      TextView countText = ViewBindings.findChildViewById(rootView, id);
      if (countText == null) {
        break missingId;
      }

      // Throws ClassCastException if the row root is not a LinearLayout.
      return new ItemForwardSelectedOverflowBinding((LinearLayout) rootView, binding_firstAvatar,
          binding_secondAvatar, binding_thirdAvatar, countFrame, countText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
