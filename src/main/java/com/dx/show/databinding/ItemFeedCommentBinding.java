/*
 * Holds typed references to the seven child views of a feed comment row: two images, an avatar
 * view and four texts, under a ConstraintLayout root. The inflate overloads delegate to bind,
 * which searches the root's descendants for each ID in turn. It stops at the first absent ID and
 * throws a NullPointerException carrying that resource's name. A successful bind therefore yields
 * a binding in which no field is null.
 */
package com.dx.show.databinding;

import app.resources.ResourceIds;
import app.resources.LayoutIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dx.show.ui.widgets.AvatarView;

public final class ItemFeedCommentBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView avatarImage;

  @NonNull
  public final ImageView badgeImage;

  @NonNull
  public final AvatarView image;

  @NonNull
  public final TextView nickname;

  @NonNull
  public final TextView text;

  @NonNull
  public final TextView time;

  @NonNull
  public final TextView topLikeNickname;

  /**
   * Arguments come in the same order as the fields, and bind passes them in that order, so any
   * reordering of parameters must be mirrored in bind.
   */
  public ItemFeedCommentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView avatarImage, @NonNull ImageView badgeImage, @NonNull AvatarView image,
      @NonNull TextView nickname, @NonNull TextView text, @NonNull TextView time,
      @NonNull TextView topLikeNickname) {
    this.rootView = rootView;
    this.avatarImage = avatarImage;
    this.badgeImage = badgeImage;
    this.image = image;
    this.nickname = nickname;
    this.text = text;
    this.time = time;
    this.topLikeNickname = topLikeNickname;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFeedCommentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFeedCommentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach so that it returns the row itself. When attachToParent is
    // true, the row is then added at the end of the parent's children.
    View root = inflater.inflate(LayoutIds.item_feed_comment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFeedCommentBinding bind(@NonNull View rootView) {
    int id;
    // Labeled block: a failed lookup breaks out to the code below with id still set to the view
    // that was missing. For example, a row lacking only the time text passes the first five
    // lookups, fails at the sixth and reports commentTime's name.
    missingId: {
      id = ResourceIds.commentAvatarImage;
      ImageView avatarImage = ViewBindings.findChildViewById(rootView, id);
      if (avatarImage == null) {
        break missingId;
      }

      id = ResourceIds.commentBadgeImage;
      ImageView badgeImage = ViewBindings.findChildViewById(rootView, id);
      if (badgeImage == null) {
        break missingId;
      }

      id = ResourceIds.commentImage;
      AvatarView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = ResourceIds.commentNickname;
      TextView nickname = ViewBindings.findChildViewById(rootView, id);
      if (nickname == null) {
        break missingId;
      }

      id = ResourceIds.commentText;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      id = ResourceIds.commentTime;
      TextView time = ViewBindings.findChildViewById(rootView, id);
      if (time == null) {
        break missingId;
      }

      id = ResourceIds.commentTopLikeNickname;
      TextView topLikeNickname = ViewBindings.findChildViewById(rootView, id);
      if (topLikeNickname == null) {
        break missingId;
      }

      return new ItemFeedCommentBinding((ConstraintLayout) rootView, avatarImage, badgeImage, image,
          nickname, text, time, topLikeNickname);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
