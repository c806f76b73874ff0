/*
 * Binds a ConstraintLayout-rooted card layout with thirteen required children: two ImageViews, two
 * ShapeableImageViews, five nested layouts and four TextViews. inflate produces the view tree,
 * optionally attaches it to a parent, and hands it to bind. bind resolves each child by id in a
 * fixed order and stops at the first one missing; otherwise it passes all of them to the
 * constructor. The resulting binding is a set of final references that callers populate and read
 * through its public fields.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;

public final class ViewShortVideoPostCardBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView coverImage;

  @NonNull
  public final ShapeableImageView avatar;

  @NonNull
  public final ImageView badge;

  @NonNull
  public final FrameLayout mediaContainer;

  @NonNull
  public final ConstraintLayout infoLayout;

  @NonNull
  public final LinearLayout actionsLayout;

  @NonNull
  public final ConstraintLayout footerLayout;

  @NonNull
  public final LinearLayout tagsLayout;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView authorText;

  @NonNull
  public final TextView likeCountText;

  @NonNull
  public final TextView commentCountText;

  @NonNull
  public final ShapeableImageView musicCover;

  /**
   * The argument order must match bind's constructor call exactly. Several parameters share a
   * type, so swapping two TextViews or two layouts would still compile but bind the wrong views.
   */
  public ViewShortVideoPostCardBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView coverImage, @NonNull ShapeableImageView avatar, @NonNull ImageView badge,
      @NonNull FrameLayout mediaContainer, @NonNull ConstraintLayout infoLayout,
      @NonNull LinearLayout actionsLayout, @NonNull ConstraintLayout footerLayout,
      @NonNull LinearLayout tagsLayout, @NonNull TextView titleText, @NonNull TextView authorText,
      @NonNull TextView likeCountText, @NonNull TextView commentCountText,
      @NonNull ShapeableImageView musicCover) {
    this.rootView = rootView;
    this.coverImage = coverImage;
    this.avatar = avatar;
    this.badge = badge;
    this.mediaContainer = mediaContainer;
    this.infoLayout = infoLayout;
    this.actionsLayout = actionsLayout;
    this.footerLayout = footerLayout;
    this.tagsLayout = tagsLayout;
    this.titleText = titleText;
    this.authorText = authorText;
    this.likeCountText = likeCountText;
    this.commentCountText = commentCountText;
    this.musicCover = musicCover;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewShortVideoPostCardBinding inflate(@NonNull LayoutInflater inflater) {
    // The result is not attached to anything, so the caller decides where it goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewShortVideoPostCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. Attaching is done explicitly so that the
    // inflater returns the card root that bind needs, not the parent.
    View root = inflater.inflate(LayoutIds2.view_short_video_post_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewShortVideoPostCardBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id for the error below.
    int id;
    missingId: {
      // The child ids use the layout's snake_case names while the fields use camelCase. avatar is
      // the exception, read from post_avatar.
      id = ResourceIds.cover_image;
      ImageView coverImage = ViewBindings.findChildViewById(rootView, id);
      if (coverImage == null) {
        break missingId;
      }

      id = ResourceIds.post_avatar;
      // A view with this id that is not a ShapeableImageView throws ClassCastException from the
      // generic lookup instead of reaching the null check.
      ShapeableImageView avatar = ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }

      id = ResourceIds.badge;
      ImageView badge = ViewBindings.findChildViewById(rootView, id);
      if (badge == null) {
        break missingId;
      }

      id = ResourceIds.media_container;
      FrameLayout mediaContainer = ViewBindings.findChildViewById(rootView, id);
      if (mediaContainer == null) {
        break missingId;
      }

      id = ResourceIds.info_layout;
      ConstraintLayout infoLayout = ViewBindings.findChildViewById(rootView, id);
      if (infoLayout == null) {
        break missingId;
      }

      id = ResourceIds.actions_layout;
      LinearLayout actionsLayout = ViewBindings.findChildViewById(rootView, id);
      if (actionsLayout == null) {
        break missingId;
      }

      id = ResourceIds.footer_layout;
      ConstraintLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }

      // If tags_layout and title_text are both absent, the error names only tags_layout, because
      // the lookups stop at the first failure.
      id = ResourceIds.tags_layout;
      LinearLayout tagsLayout = ViewBindings.findChildViewById(rootView, id);
      if (tagsLayout == null) {
        break missingId;
      }

      id = ResourceIds.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ResourceIds.author_text;
      TextView authorText = ViewBindings.findChildViewById(rootView, id);
      if (authorText == null) {
        break missingId;
      }

      id = ResourceIds.like_count_text;
      TextView likeCountText = ViewBindings.findChildViewById(rootView, id);
      if (likeCountText == null) {
        break missingId;
      }

      id = ResourceIds.comment_count_text;
      TextView commentCountText = ViewBindings.findChildViewById(rootView, id);
      if (commentCountText == null) {
        break missingId;
      }

      id = ResourceIds.music_cover;
      ShapeableImageView musicCover = ViewBindings.findChildViewById(rootView, id);
      if (musicCover == null) {
        break missingId;
      }

      // This is reached only when all thirteen lookups succeed. The root cast still throws if the
      // root is not a ConstraintLayout.
      return new ViewShortVideoPostCardBinding((ConstraintLayout) rootView, coverImage, avatar,
          badge, mediaContainer, infoLayout, actionsLayout, footerLayout, tagsLayout, titleText,
          authorText, likeCountText, commentCountText, musicCover);
    }
    // id holds whatever the last assignment left. That is always the failing lookup, since every
    // break follows its own assignment.
    String missingId = rootView.getResources().getResourceName(id);
    // The error surfaces as an unchecked NullPointerException, so an inflate with a mismatched
    // layout fails at runtime rather than returning a partial binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
