/*
 * Creates the binding for item_feed_like_user by resolving four views under a LinearLayout root:
 * an AvatarView and three TextViews. bind checks them in field order inside a labelled block. On
 * the first missing view it leaves the block with id set to that view and throws a
 * NullPointerException naming it.
 */
package com.dx.show.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.dx.show.R;
import com.dx.show.ui.widgets.AvatarView;

/**
 * A user who liked a video, in the comment panel: avatar, nickname, signature and the follow button.
 */
public final class ItemFeedLikeUserBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;
  @NonNull
  public final AvatarView avatarView;
  @NonNull
  public final TextView tvNickname;
  @NonNull
  public final TextView tvContent;
  @NonNull
  public final TextView tvAction;
  /**
   * Receives views that were already checked for null; it copies the references and does no lookup
   * of its own.
   */
  private ItemFeedLikeUserBinding(@NonNull LinearLayout rootView, @NonNull AvatarView avatarView, @NonNull TextView tvNickname, @NonNull TextView tvContent, @NonNull TextView tvAction) {
    this.rootView = rootView;
    this.avatarView = avatarView;
    this.tvNickname = tvNickname;
    this.tvContent = tvContent;
    this.tvAction = tvAction;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFeedLikeUserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * With attachToParent true, parent must be non-null, because the root is added to it by hand
   * after inflation.
   */
  @NonNull
  public static ItemFeedLikeUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_feed_like_user, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFeedLikeUserBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.like_user_avatar;
      // The generic return type is inferred as AvatarView from this local, so a view of another
      // class under like_user_avatar throws ClassCastException here.
      AvatarView avatarView = ViewBindings.findChildViewById(rootView, id);
      if (avatarView == null) {
        break missingId;
      }

      id = R.id.like_user_nickname;
      TextView tvNickname = ViewBindings.findChildViewById(rootView, id);
      if (tvNickname == null) {
        break missingId;
      }

      id = R.id.like_user_content;
      TextView tvContent = ViewBindings.findChildViewById(rootView, id);
      if (tvContent == null) {
        break missingId;
      }

      id = R.id.like_user_action;
      TextView tvAction = ViewBindings.findChildViewById(rootView, id);
      if (tvAction == null) {
        break missingId;
      }

      // When all four ids resolve, no break occurs and this returns; the root cast needs a
      // LinearLayout or a subclass.
      return new ItemFeedLikeUserBinding((LinearLayout) rootView, avatarView, tvNickname, tvContent, tvAction);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
