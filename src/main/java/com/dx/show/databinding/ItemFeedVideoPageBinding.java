/*
 * Builds a binding for item_feed_video_page that holds nineteen required descendants of a
 * FrameLayout root. inflate creates the tree without letting the inflater attach it and hands the
 * root to bind. bind resolves ids one after another inside a labelled block and stops at the first
 * absent one, throwing with that id's resource name. Otherwise it passes every view to the private
 * constructor in field order. Holding an instance therefore means every view was present and of
 * the declared class.
 */
package com.dx.show.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.dx.show.R;
import com.dx.show.ui.widgets.PlaybackDescriptionView;

/**
 * One page of the feed detail pager: the video and its cover, the actions column and the author, description, location, episode entry and progress bar.
 */
public final class ItemFeedVideoPageBinding implements ViewBinding {
  /**
   * Returned by getRoot; because the field is private, that is the only way to reach the top view.
   */
  @NonNull
  private final FrameLayout rootView;
  @NonNull
  public final FrameLayout videoContainer;
  @NonNull
  public final ImageView ivCover;
  @NonNull
  public final ProgressBar loadingView;
  @NonNull
  public final TextView tvPaused;
  /**
   * The declared class, not the name, decides what bind accepts: the view under feed_page_back
   * must be a TextView or a subclass, or bind throws ClassCastException.
   */
  @NonNull
  public final TextView ivBack;
  @NonNull
  public final ImageView ivAvatar;
  @NonNull
  public final TextView tvFollow;
  @NonNull
  public final TextView tvLike;
  @NonNull
  public final TextView tvComment;
  @NonNull
  public final TextView tvCollect;
  @NonNull
  public final TextView tvShare;
  @NonNull
  public final TextView ivMore;
  @NonNull
  public final TextView tvDramaRecord;
  @NonNull
  public final TextView tvNickname;
  /**
   * Uses the custom PlaybackDescriptionView class, so the view under feed_page_description must be
   * that class or extend it.
   */
  @NonNull
  public final PlaybackDescriptionView descriptionView;
  @NonNull
  public final TextView tvLocation;
  @NonNull
  public final TextView tvEpisodes;
  @NonNull
  public final SeekBar seekBar;
  @NonNull
  public final TextView tvSpeed;
  /**
   * Parameter order must match the argument order in the final return of bind. Because many
   * parameters share the TextView type, swapping two would still compile and would wire the wrong
   * views.
   */
  private ItemFeedVideoPageBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout videoContainer, @NonNull ImageView ivCover, @NonNull ProgressBar loadingView, @NonNull TextView tvPaused, @NonNull TextView ivBack, @NonNull ImageView ivAvatar, @NonNull TextView tvFollow, @NonNull TextView tvLike, @NonNull TextView tvComment, @NonNull TextView tvCollect, @NonNull TextView tvShare, @NonNull TextView ivMore, @NonNull TextView tvDramaRecord, @NonNull TextView tvNickname, @NonNull PlaybackDescriptionView descriptionView, @NonNull TextView tvLocation, @NonNull TextView tvEpisodes, @NonNull SeekBar seekBar, @NonNull TextView tvSpeed) {
    this.rootView = rootView;
    this.videoContainer = videoContainer;
    this.ivCover = ivCover;
    this.loadingView = loadingView;
    this.tvPaused = tvPaused;
    this.ivBack = ivBack;
    this.ivAvatar = ivAvatar;
    this.tvFollow = tvFollow;
    this.tvLike = tvLike;
    this.tvComment = tvComment;
    this.tvCollect = tvCollect;
    this.tvShare = tvShare;
    this.ivMore = ivMore;
    this.tvDramaRecord = tvDramaRecord;
    this.tvNickname = tvNickname;
    this.descriptionView = descriptionView;
    this.tvLocation = tvLocation;
    this.tvEpisodes = tvEpisodes;
    this.seekBar = seekBar;
    this.tvSpeed = tvSpeed;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFeedVideoPageBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the inflater has no container from which to build layout parameters for
    // the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFeedVideoPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attaching, because with true the inflater would return
    // parent instead of the inflated root, and bind would then search and cast the wrong view.
    View root = inflater.inflate(R.layout.item_feed_video_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFeedVideoPageBinding bind(@NonNull View rootView) {
    // Tracks the id of the lookup in progress. Each step assigns it before searching, so after a
    // break it still names the view that was missing.
    int id;
    missingId: {
      id = R.id.feed_page_video;
      // Each lookup searches below rootView only; the root's own id is never matched.
      FrameLayout videoContainer = ViewBindings.findChildViewById(rootView, id);
      if (videoContainer == null) {
        break missingId;
      }

      id = R.id.feed_page_cover;
      ImageView ivCover = ViewBindings.findChildViewById(rootView, id);
      if (ivCover == null) {
        break missingId;
      }

      id = R.id.feed_page_loading;
      ProgressBar loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.feed_page_paused;
      TextView tvPaused = ViewBindings.findChildViewById(rootView, id);
      if (tvPaused == null) {
        break missingId;
      }

      id = R.id.feed_page_back;
      TextView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.feed_page_avatar;
      ImageView ivAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatar == null) {
        break missingId;
      }

      id = R.id.feed_page_follow;
      TextView tvFollow = ViewBindings.findChildViewById(rootView, id);
      if (tvFollow == null) {
        break missingId;
      }

      id = R.id.feed_page_like;
      TextView tvLike = ViewBindings.findChildViewById(rootView, id);
      if (tvLike == null) {
        break missingId;
      }

      id = R.id.feed_page_comment;
      TextView tvComment = ViewBindings.findChildViewById(rootView, id);
      if (tvComment == null) {
        break missingId;
      }

      id = R.id.feed_page_collect;
      TextView tvCollect = ViewBindings.findChildViewById(rootView, id);
      if (tvCollect == null) {
        break missingId;
      }

      id = R.id.feed_page_share;
      TextView tvShare = ViewBindings.findChildViewById(rootView, id);
      if (tvShare == null) {
        break missingId;
      }

      id = R.id.feed_page_more;
      TextView ivMore = ViewBindings.findChildViewById(rootView, id);
      if (ivMore == null) {
        break missingId;
      }

      id = R.id.feed_page_drama_record;
      TextView tvDramaRecord = ViewBindings.findChildViewById(rootView, id);
      if (tvDramaRecord == null) {
        break missingId;
      }

      id = R.id.feed_page_nickname;
      TextView tvNickname = ViewBindings.findChildViewById(rootView, id);
      if (tvNickname == null) {
        break missingId;
      }

      id = R.id.feed_page_description;
      PlaybackDescriptionView descriptionView = ViewBindings.findChildViewById(rootView, id);
      if (descriptionView == null) {
        break missingId;
      }

      id = R.id.feed_page_location;
      TextView tvLocation = ViewBindings.findChildViewById(rootView, id);
      if (tvLocation == null) {
        break missingId;
      }

      id = R.id.feed_page_episodes;
      TextView tvEpisodes = ViewBindings.findChildViewById(rootView, id);
      if (tvEpisodes == null) {
        break missingId;
      }

      id = R.id.feed_page_seek;
      // Example: if feed_page_seek were absent, seventeen lookups would already have succeeded.
      // This one breaks, feed_page_speed is never searched, and the message names feed_page_seek.
      SeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.feed_page_speed;
      TextView tvSpeed = ViewBindings.findChildViewById(rootView, id);
      if (tvSpeed == null) {
        break missingId;
      }

      // Reached only when all nineteen lookups passed; the root cast to FrameLayout runs here,
      // after every child check.
      return new ItemFeedVideoPageBinding((FrameLayout) rootView, videoContainer, ivCover, loadingView, tvPaused, ivBack, ivAvatar, tvFollow, tvLike, tvComment, tvCollect, tvShare, ivMore, tvDramaRecord, tvNickname, descriptionView, tvLocation, tvEpisodes, seekBar, tvSpeed);
    }
    // getResourceName gives the full package:type/name string, and it is computed only on this
    // failure path.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
