/*
 * Binds the item_conversation_list row layout: a ConstraintLayout root with two avatar views, two
 * icons, a FrameLayout container, four text views and a message badge. bind looks up all ten
 * children in a fixed order and stores them in final fields. Lookup stops at the first missing id,
 * which a NullPointerException then names. Both an AvatarView and a GroupAvatarView are required,
 * so the layout must include both even if only one is meant to show at a time.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dx.show.ui.widgets.AvatarView;
import com.dx.show.ui.widgets.GroupAvatarView;
import com.dx.show.ui.widgets.MessageBadgeView;

public final class ItemConversationListBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final GroupAvatarView groupAvatar;

  @NonNull
  public final AvatarView avatar;

  @NonNull
  public final ImageView icon;

  /**
   * Filled from the status_icon id.
   */
  @NonNull
  public final ImageView mutedIcon;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView subtitleText;

  /**
   * Filled from the user_name id, not a time-specific one.
   */
  @NonNull
  public final TextView timeText;

  @NonNull
  public final TextView countText;

  /**
   * The last child looked up, so it is reported only when the other nine are all present.
   */
  @NonNull
  public final MessageBadgeView badge;

  public ItemConversationListBinding(@NonNull ConstraintLayout rootView,
      @NonNull GroupAvatarView groupAvatar, @NonNull AvatarView avatar, @NonNull ImageView icon,
      @NonNull ImageView mutedIcon, @NonNull FrameLayout container,
      @NonNull TextView titleText, @NonNull TextView subtitleText, @NonNull TextView timeText,
      @NonNull TextView countText, @NonNull MessageBadgeView badge) {
    this.rootView = rootView;
    this.groupAvatar = groupAvatar;
    this.avatar = avatar;
    this.icon = icon;
    this.mutedIcon = mutedIcon;
    this.container = container;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.timeText = timeText;
    this.countText = countText;
    this.badge = badge;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemConversationListBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation with no parent, so the caller must add the root to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemConversationListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false so the inflated root, not parent, goes to bind. The later
    // addView needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(LayoutIds2.item_conversation_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemConversationListBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first one missing is reported by its resource name.
    int id;
    missingId: {
      // Lookup order sets the reported id. For example, with icon and message_badge both absent,
      // the third lookup breaks first and the message names icon.
      id = ResourceIds.group_avatar;
      GroupAvatarView groupAvatar = ViewBindings.findChildViewById(rootView, id);
      if (groupAvatar == null) {
        break missingId;
      }

      id = ResourceIds.avatar;
      AvatarView avatar = ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }

      id = ResourceIds.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      // A view under status_icon that is not an ImageView causes a ClassCastException at this
      // assignment rather than the missing-view error.
      id = ResourceIds.status_icon;
      ImageView mutedIcon = ViewBindings.findChildViewById(rootView, id);
      if (mutedIcon == null) {
        break missingId;
      }

      id = ResourceIds.container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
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

      // timeText is taken from the user_name id.
      id = ResourceIds.user_name;
      TextView timeText = ViewBindings.findChildViewById(rootView, id);
      if (timeText == null) {
        break missingId;
      }

      id = ResourceIds.count_text;
      TextView countText = ViewBindings.findChildViewById(rootView, id);
      if (countText == null) {
        break missingId;
      }

      id = ResourceIds.message_badge;
      MessageBadgeView badge = ViewBindings.findChildViewById(rootView, id);
      if (badge == null) {
        break missingId;
      }

      // Needs a ConstraintLayout root for the cast to succeed.
      return new ItemConversationListBinding((ConstraintLayout) rootView, groupAvatar, avatar,
          icon, mutedIcon, container, titleText, subtitleText, timeText, countText, badge);
    }
    // id is the value of the lookup that returned null, so the error points to that one child.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
