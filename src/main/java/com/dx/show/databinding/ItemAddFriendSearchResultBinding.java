/*
 * Binds the item_add_friend_search_result layout: a ConstraintLayout root holding an AvatarView
 * and four TextViews. inflate creates the tree and passes it to bind. bind finds avatar,
 * name_text, remark_text, result_time_text and result_status_text in that order and throws a
 * NullPointerException naming the first one missing.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dx.show.ui.widgets.AvatarView;

public final class ItemAddFriendSearchResultBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final AvatarView avatar;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final TextView remarkText;

  /**
   * Filled from the result_time_text id, not from an id matching the field name, so the layout has
   * to keep that id on this view.
   */
  @NonNull
  public final TextView timeText;

  /**
   * Filled from the result_status_text id, so the field name and the layout id differ, just as
   * they do for timeText.
   */
  @NonNull
  public final TextView statusText;

  public ItemAddFriendSearchResultBinding(@NonNull ConstraintLayout rootView,
      @NonNull AvatarView avatar, @NonNull TextView nameText, @NonNull TextView remarkText,
      @NonNull TextView timeText, @NonNull TextView statusText) {
    this.rootView = rootView;
    this.avatar = avatar;
    this.nameText = nameText;
    this.remarkText = remarkText;
    this.timeText = timeText;
    this.statusText = statusText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAddFriendSearchResultBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAddFriendSearchResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so bind receives the item's own root; a true attachToParent with a
    // null parent fails when addView is called.
    View root = inflater.inflate(LayoutIds2.item_add_friend_search_result, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAddFriendSearchResultBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id before searching, so on a break the message names the first absent view.
    // For example, if only result_status_text is missing, the first four lookups pass and the
    // fifth breaks with that id.
    missingId: {
      id = ResourceIds.avatar;
      AvatarView avatar = (AvatarView) ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }

      id = ResourceIds.name_text;
      TextView nameText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = ResourceIds.remark_text;
      TextView remarkText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (remarkText == null) {
        break missingId;
      }

      id = ResourceIds.result_time_text;
      TextView timeText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (timeText == null) {
        break missingId;
      }

      id = ResourceIds.result_status_text;
      TextView statusText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      // The root is cast rather than searched for, so a root element of another type throws
      // ClassCastException instead of the missing-view message.
      return new ItemAddFriendSearchResultBinding((ConstraintLayout) rootView, avatar, nameText,
          remarkText, timeText, statusText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
