/*
 * Gives typed access to the views of the live link invitation dialog: a LinearLayout root holding
 * an avatar and four text views. Both inflate overloads inflate the layout and end in bind, and
 * bind can also be called on a root that was inflated elsewhere. bind looks up each required child
 * by resource ID in a fixed order. It either builds the binding or throws, naming the first ID it
 * could not find. The fields are final and set once, so a binding keeps the views found in that
 * single bind call.
 */
package com.dx.show.databinding;

import app.resources.ResourceIds;
import app.resources.LayoutIds2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dx.show.ui.widgets.AvatarView;

public final class DialogLiveLinkInvitationBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final AvatarView avatar;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView priceText;

  @NonNull
  public final TextView actionText;

  public DialogLiveLinkInvitationBinding(@NonNull LinearLayout rootView, @NonNull AvatarView avatar,
      @NonNull TextView titleText, @NonNull TextView subtitleText, @NonNull TextView priceText,
      @NonNull TextView actionText) {
    this.rootView = rootView;
    this.avatar = avatar;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.priceText = priceText;
    this.actionText = actionText;
  }

  /**
   * Narrows the return type to LinearLayout, so callers can use layout-specific methods on the
   * root without a cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogLiveLinkInvitationBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout params from a container and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLiveLinkInvitationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater always gets false, so it returns the layout's own root rather than the parent,
    // which is what bind needs. The parent only supplies layout params here, and attaching is done
    // separately below.
    View root = inflater.inflate(LayoutIds2.dialog_live_link_invitation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLiveLinkInvitationBinding bind(@NonNull View rootView) {
    // id is reassigned before each lookup, so after a break leaves the block it still holds the ID
    // of the view that was not found.
    int id;
    missingId: {
      id = ResourceIds.avatar;
      AvatarView avatar = ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }

      id = ResourceIds.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ResourceIds.subtitle_text;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = ResourceIds.price_text;
      TextView priceText = ViewBindings.findChildViewById(rootView, id);
      if (priceText == null) {
        break missingId;
      }

      id = ResourceIds.action_text;
      TextView actionText = ViewBindings.findChildViewById(rootView, id);
      if (actionText == null) {
        break missingId;
      }

      // The cast assumes the layout root is a LinearLayout; any other root type throws
      // ClassCastException here rather than the missing-view error.
      return new DialogLiveLinkInvitationBinding((LinearLayout) rootView, avatar, titleText,
          subtitleText, priceText, actionText);
    }
    // getResourceName turns the int ID into a readable name of the form package:id/entry, so a
    // missing avatar is reported as its id/avatar name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
