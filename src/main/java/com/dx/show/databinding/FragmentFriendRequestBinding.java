/*
 * Binds the friend-request layout to typed references. The inflate overloads inflate the layout
 * and pass its root to bind. bind finds twelve required child views in a fixed order, casts the
 * root to ConstraintLayout and stores them all through the constructor. A missing ID stops bind at
 * that view and throws, so a binding returned by bind has every field set.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dx.show.ui.widgets.AvatarView;

public final class FragmentFriendRequestBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Read from request_avatar.
   */
  @NonNull
  public final AvatarView avatarView;

  /**
   * Read from header_container. contentLayout and buttonLayout come from name_container and
   * content_container. These ID names do not match the field names, so layout edits must follow
   * the ID, not the field.
   */
  @NonNull
  public final LinearLayout actionLayout;

  @NonNull
  public final LinearLayout buttonLayout;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final View divider;

  @NonNull
  public final ConstraintLayout infoLayout;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final TextView messageText;

  @NonNull
  public final TextView acceptText;

  @NonNull
  public final TextView rejectText;

  @NonNull
  public final TextView timeText;

  @NonNull
  public final TextView statusText;

  /**
   * Parameter order differs from field order. It includes two adjacent ConstraintLayouts and six
   * consecutive TextViews, so bind must pass arguments in exactly this order; a swapped pair still
   * compiles.
   */
  public FragmentFriendRequestBinding(@NonNull ConstraintLayout rootView,
      @NonNull AvatarView avatarView, @NonNull LinearLayout actionLayout,
      @NonNull ConstraintLayout contentLayout, @NonNull ConstraintLayout infoLayout,
      @NonNull LinearLayout buttonLayout, @NonNull TextView nameText,
      @NonNull TextView messageText, @NonNull TextView timeText, @NonNull TextView acceptText,
      @NonNull TextView rejectText, @NonNull TextView statusText, @NonNull View divider) {
    this.rootView = rootView;
    this.avatarView = avatarView;
    this.actionLayout = actionLayout;
    this.buttonLayout = buttonLayout;
    this.contentLayout = contentLayout;
    this.divider = divider;
    this.infoLayout = infoLayout;
    this.nameText = nameText;
    this.messageText = messageText;
    this.acceptText = acceptText;
    this.rejectText = rejectText;
    this.timeText = timeText;
    this.statusText = statusText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFriendRequestBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflation never attaches directly, and the parent only contributes layout params. A true
   * attachToParent with a null parent throws NullPointerException at addView.
   */
  @NonNull
  public static FragmentFriendRequestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutIds2.fragment_friend_request, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * id is updated before each lookup, so after a break it names the first missing view. The
   * lookups follow the constructor's argument order, and the binding's own root is never searched.
   */
  @NonNull
  public static FragmentFriendRequestBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = ResourceIds.request_avatar;
      AvatarView avatarView = ViewBindings.findChildViewById(rootView, id);
      if (avatarView == null) {
        break missingId;
      }

      id = ResourceIds.header_container;
      LinearLayout actionLayout = ViewBindings.findChildViewById(rootView, id);
      if (actionLayout == null) {
        break missingId;
      }

      id = ResourceIds.name_container;
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = ResourceIds.info_layout;
      ConstraintLayout infoLayout = ViewBindings.findChildViewById(rootView, id);
      if (infoLayout == null) {
        break missingId;
      }

      id = ResourceIds.content_container;
      LinearLayout buttonLayout = ViewBindings.findChildViewById(rootView, id);
      if (buttonLayout == null) {
        break missingId;
      }

      id = ResourceIds.name_text;
      TextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = ResourceIds.message_text;
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      id = ResourceIds.time_text;
      TextView timeText = ViewBindings.findChildViewById(rootView, id);
      if (timeText == null) {
        break missingId;
      }

      id = ResourceIds.accept_text;
      TextView acceptText = ViewBindings.findChildViewById(rootView, id);
      if (acceptText == null) {
        break missingId;
      }

      id = ResourceIds.reject_text;
      TextView rejectText = ViewBindings.findChildViewById(rootView, id);
      if (rejectText == null) {
        break missingId;
      }

      id = ResourceIds.status_text;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = ResourceIds.request_divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root element is not a ConstraintLayout.
      return new FragmentFriendRequestBinding((ConstraintLayout) rootView, avatarView,
          actionLayout, contentLayout, infoLayout, buttonLayout, nameText, messageText, timeText,
          acceptText, rejectText, statusText, divider);
    }
    // Converts the numeric ID into its resource name for the message. For example, if only
    // status_text was missing, the message ends in that entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
