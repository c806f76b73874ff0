/*
 * Binds the short-video post item layout, a FrameLayout root holding a custom post card and two
 * text views, to final typed fields. inflate creates the layout and delegates to bind, which looks
 * up the three children in order. bind then either returns the holder or throws, naming the first
 * id that was not found.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dx.show.ui.widgets.ShortVideoPostCardView;

public final class ItemMineShortVideoPostBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final ShortVideoPostCardView postCard;

  @NonNull
  public final TextView postLabel;

  @NonNull
  public final TextView postBadge;

  public ItemMineShortVideoPostBinding(@NonNull FrameLayout rootView,
      @NonNull ShortVideoPostCardView postCard, @NonNull TextView postLabel, @NonNull TextView postBadge) {
    this.rootView = rootView;
    this.postCard = postCard;
    this.postLabel = postLabel;
    this.postBadge = postBadge;
  }

  @NonNull
  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMineShortVideoPostBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMineShortVideoPostBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching, while parent still supplies layout params;
    // attaching happens once below, which needs a non-null parent.
    View root = inflater.inflate(LayoutIds2.item_mine_short_video_post, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMineShortVideoPostBinding bind(@NonNull View rootView) {
    // Set before each lookup so the error path can report which child was missing; with post_card
    // and post_label found but no post_badge, the message ends with the post_badge resource name.
    int id;
    missingId: {
      id = ResourceIds.post_card;
      ShortVideoPostCardView postCard = ViewBindings.findChildViewById(rootView, id);
      if (postCard == null) {
        break missingId;
      }

      id = ResourceIds.post_label;
      TextView postLabel = ViewBindings.findChildViewById(rootView, id);
      if (postLabel == null) {
        break missingId;
      }

      id = ResourceIds.post_badge;
      TextView postBadge = ViewBindings.findChildViewById(rootView, id);
      if (postBadge == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the bound root is not a FrameLayout.
      return new ItemMineShortVideoPostBinding((FrameLayout) rootView, postCard, postLabel, postBadge);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
