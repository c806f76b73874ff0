/*
 * Gives typed, final references to the views of one player-page layout, so callers can reach them
 * without repeated lookups. The two inflate methods build the view tree from the layout resource
 * and pass it to bind. bind looks up 36 child views by id in a fixed order. If all are found, it
 * passes them to the constructor; if one is absent, it throws and names the first missing id.
 * After construction the references never change, and getRoot returns the same view that bind
 * received, cast to ConstraintLayout.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.dx.show.ui.widgets.PlaybackDescriptionView;

/**
 * Implements ViewBinding so that generic code can call getRoot. Every field is public and final
 * and is set once by the constructor, so a binding stays tied to the single view tree it was built
 * from.
 */
public final class ItemShortDramaPlayerPageBinding implements ViewBinding {
  /**
   * Root of the tree. bind casts the view it receives to ConstraintLayout, so a layout whose root
   * is another class fails with ClassCastException rather than with the missing-id error.
   */
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * First of seven ImageView fields. bind looks them up in this declared order, and that order
   * decides which missing id is reported when more than one is absent.
   */
  @NonNull
  public final ImageView imageBack;

  @NonNull
  public final ImageView imageCollect;

  @NonNull
  public final ImageView imageComment;

  @NonNull
  public final ImageView imageLike;

  @NonNull
  public final ImageView imageMore;

  @NonNull
  public final ImageView imageMute;

  @NonNull
  public final ImageView imageShare;

  /**
   * The container fields mix LinearLayout, ConstraintLayout and FrameLayout. Each is filled by a
   * lookup whose variable type must match the class used in the layout, or the assignment throws
   * ClassCastException.
   */
  @NonNull
  public final LinearLayout containerBottom;

  @NonNull
  public final ConstraintLayout containerTop;

  @NonNull
  public final ConstraintLayout containerInteraction;

  @NonNull
  public final LinearLayout containerInfo;

  @NonNull
  public final LinearLayout containerActions;

  @NonNull
  public final ConstraintLayout containerPlayer;

  @NonNull
  public final FrameLayout containerDanmaku;

  @NonNull
  public final ConstraintLayout containerDescription;

  @NonNull
  public final FrameLayout coverMask;

  @NonNull
  public final LinearLayout containerEpisodes;

  @NonNull
  public final ConstraintLayout containerBottomBar;

  @NonNull
  public final LinearLayout containerCategory;

  /**
   * Declared as LottieAnimationView, so the view under animation_loading must be that class or a
   * subclass for bind to succeed.
   */
  @NonNull
  public final LottieAnimationView animationLoading;

  @NonNull
  public final FrameLayout containerVideo;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView textCategorySubtitle;

  @NonNull
  public final TextView textCategoryTag;

  /**
   * Custom view from the app's widgets package. It is looked up under the id named description,
   * not an id derived from the field name, so renaming the field does not change the lookup.
   */
  @NonNull
  public final PlaybackDescriptionView playbackDescriptionView;

  @NonNull
  public final TextView textTitle;

  @NonNull
  public final TextView textTotalEpisodes;

  @NonNull
  public final TextView textLikeCount;

  @NonNull
  public final TextView textCommentCount;

  @NonNull
  public final TextView textShareCount;

  @NonNull
  public final TextView textCollectCount;

  @NonNull
  public final TextView textCategoryIcon;

  @NonNull
  public final TextView textAction;

  /**
   * The three divider fields are typed only as View, so the lookup accepts any view class under
   * these ids.
   */
  @NonNull
  public final View dividerCategory;

  @NonNull
  public final View dividerPlayer;

  @NonNull
  public final View dividerInfo;

  /**
   * Stores the arguments exactly as given. The NonNull annotations are not checked at run time, so
   * only bind guarantees that each reference was really found. Many neighbouring parameters share
   * a type: for example, the eight TextView arguments sit in a row, so a swapped argument still
   * compiles and binds the wrong view. Keep the order identical to the call in bind.
   */
  public ItemShortDramaPlayerPageBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imageBack, @NonNull ImageView imageCollect,
      @NonNull ImageView imageComment, @NonNull ImageView imageLike, @NonNull ImageView imageMore,
      @NonNull ImageView imageMute, @NonNull ImageView imageShare,
      @NonNull LinearLayout containerBottom, @NonNull ConstraintLayout containerTop,
      @NonNull ConstraintLayout containerInteraction, @NonNull LinearLayout containerInfo,
      @NonNull LinearLayout containerActions, @NonNull ConstraintLayout containerPlayer,
      @NonNull FrameLayout containerDanmaku, @NonNull ConstraintLayout containerDescription,
      @NonNull FrameLayout coverMask, @NonNull LinearLayout containerEpisodes,
      @NonNull ConstraintLayout containerBottomBar, @NonNull LinearLayout containerCategory,
      @NonNull LottieAnimationView animationLoading, @NonNull FrameLayout containerVideo,
      @NonNull ProgressBar progressBar, @NonNull TextView textCategorySubtitle,
      @NonNull TextView textCategoryTag, @NonNull PlaybackDescriptionView playbackDescriptionView,
      @NonNull TextView textTitle, @NonNull TextView textTotalEpisodes,
      @NonNull TextView textLikeCount, @NonNull TextView textCommentCount,
      @NonNull TextView textShareCount, @NonNull TextView textCollectCount,
      @NonNull TextView textCategoryIcon, @NonNull TextView textAction,
      @NonNull View dividerCategory, @NonNull View dividerPlayer, @NonNull View dividerInfo) {
    this.rootView = rootView;
    this.imageBack = imageBack;
    this.imageCollect = imageCollect;
    this.imageComment = imageComment;
    this.imageLike = imageLike;
    this.imageMore = imageMore;
    this.imageMute = imageMute;
    this.imageShare = imageShare;
    this.containerBottom = containerBottom;
    this.containerTop = containerTop;
    this.containerInteraction = containerInteraction;
    this.containerInfo = containerInfo;
    this.containerActions = containerActions;
    this.containerPlayer = containerPlayer;
    this.containerDanmaku = containerDanmaku;
    this.containerDescription = containerDescription;
    this.coverMask = coverMask;
    this.containerEpisodes = containerEpisodes;
    this.containerBottomBar = containerBottomBar;
    this.containerCategory = containerCategory;
    this.animationLoading = animationLoading;
    this.containerVideo = containerVideo;
    this.progressBar = progressBar;
    this.textCategorySubtitle = textCategorySubtitle;
    this.textCategoryTag = textCategoryTag;
    this.playbackDescriptionView = playbackDescriptionView;
    this.textTitle = textTitle;
    this.textTotalEpisodes = textTotalEpisodes;
    this.textLikeCount = textLikeCount;
    this.textCommentCount = textCommentCount;
    this.textShareCount = textShareCount;
    this.textCollectCount = textCollectCount;
    this.textCategoryIcon = textCategoryIcon;
    this.textAction = textAction;
    this.dividerCategory = dividerCategory;
    this.dividerPlayer = dividerPlayer;
    this.dividerInfo = dividerInfo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemShortDramaPlayerPageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemShortDramaPlayerPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params suited to it. attachToRoot
    // is false, so the inflater itself never adds the root; adding happens in the next step, and
    // only when requested.
    View root = inflater.inflate(LayoutIds2.item_short_drama_player_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView, so if a lookup fails the exception is thrown while the root is
    // already a child of parent.
    return bind(root);
  }

  @NonNull
  public static ItemShortDramaPlayerPageBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that, after a break, it still holds the id of the
    // lookup that failed, which the code after the block turns into a name.
    int id;
    // Each step sets id before searching and breaks out at the first null, so the remaining
    // lookups are skipped. For example, if both image_collect and text_title are absent, only
    // image_collect appears in the message.
    missingId: {
      id = ResourceIds.image_back;
      // The generic lookup casts its result to the declared variable type. A view of a different
      // class under this id therefore throws ClassCastException here instead of breaking out.
      ImageView imageBack = ViewBindings.findChildViewById(rootView, id);
      if (imageBack == null) {
        break missingId;
      }

      id = ResourceIds.image_collect;
      ImageView imageCollect = ViewBindings.findChildViewById(rootView, id);
      if (imageCollect == null) {
        break missingId;
      }

      id = ResourceIds.image_comment;
      ImageView imageComment = ViewBindings.findChildViewById(rootView, id);
      if (imageComment == null) {
        break missingId;
      }

      id = ResourceIds.image_like;
      ImageView imageLike = ViewBindings.findChildViewById(rootView, id);
      if (imageLike == null) {
        break missingId;
      }

      id = ResourceIds.image_more;
      ImageView imageMore = ViewBindings.findChildViewById(rootView, id);
      if (imageMore == null) {
        break missingId;
      }

      id = ResourceIds.image_mute;
      ImageView imageMute = ViewBindings.findChildViewById(rootView, id);
      if (imageMute == null) {
        break missingId;
      }

      id = ResourceIds.image_share;
      ImageView imageShare = ViewBindings.findChildViewById(rootView, id);
      if (imageShare == null) {
        break missingId;
      }

      id = ResourceIds.container_bottom;
      LinearLayout containerBottom = ViewBindings.findChildViewById(rootView, id);
      if (containerBottom == null) {
        break missingId;
      }

      id = ResourceIds.container_top;
      ConstraintLayout containerTop = ViewBindings.findChildViewById(rootView, id);
      if (containerTop == null) {
        break missingId;
      }

      id = ResourceIds.container_interaction;
      ConstraintLayout containerInteraction = ViewBindings.findChildViewById(rootView, id);
      if (containerInteraction == null) {
        break missingId;
      }

      id = ResourceIds.container_info;
      LinearLayout containerInfo = ViewBindings.findChildViewById(rootView, id);
      if (containerInfo == null) {
        break missingId;
      }

      id = ResourceIds.container_actions;
      LinearLayout containerActions = ViewBindings.findChildViewById(rootView, id);
      if (containerActions == null) {
        break missingId;
      }

      id = ResourceIds.container_player;
      ConstraintLayout containerPlayer = ViewBindings.findChildViewById(rootView, id);
      if (containerPlayer == null) {
        break missingId;
      }

      id = ResourceIds.container_danmaku;
      FrameLayout containerDanmaku = ViewBindings.findChildViewById(rootView, id);
      if (containerDanmaku == null) {
        break missingId;
      }

      id = ResourceIds.container_description;
      ConstraintLayout containerDescription = ViewBindings.findChildViewById(rootView, id);
      if (containerDescription == null) {
        break missingId;
      }

      id = ResourceIds.cover_mask;
      FrameLayout coverMask = ViewBindings.findChildViewById(rootView, id);
      if (coverMask == null) {
        break missingId;
      }

      id = ResourceIds.container_episodes;
      LinearLayout containerEpisodes = ViewBindings.findChildViewById(rootView, id);
      if (containerEpisodes == null) {
        break missingId;
      }

      id = ResourceIds.container_bottom_bar;
      ConstraintLayout containerBottomBar = ViewBindings.findChildViewById(rootView, id);
      if (containerBottomBar == null) {
        break missingId;
      }

      id = ResourceIds.container_category;
      LinearLayout containerCategory = ViewBindings.findChildViewById(rootView, id);
      if (containerCategory == null) {
        break missingId;
      }

      id = ResourceIds.animation_loading;
      LottieAnimationView animationLoading = ViewBindings.findChildViewById(rootView, id);
      if (animationLoading == null) {
        break missingId;
      }

      id = ResourceIds.container_video;
      FrameLayout containerVideo = ViewBindings.findChildViewById(rootView, id);
      if (containerVideo == null) {
        break missingId;
      }

      id = ResourceIds.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = ResourceIds.text_category_subtitle;
      TextView textCategorySubtitle = ViewBindings.findChildViewById(rootView, id);
      if (textCategorySubtitle == null) {
        break missingId;
      }

      id = ResourceIds.text_category_tag;
      TextView textCategoryTag = ViewBindings.findChildViewById(rootView, id);
      if (textCategoryTag == null) {
        break missingId;
      }

      // Uses the resource id named description, which does not follow the field's name the way the
      // other ids here do.
      id = ResourceIds.description;
      PlaybackDescriptionView playbackDescriptionView = ViewBindings.findChildViewById(rootView, id);
      if (playbackDescriptionView == null) {
        break missingId;
      }

      id = ResourceIds.text_title;
      TextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      id = ResourceIds.text_total_episodes;
      TextView textTotalEpisodes = ViewBindings.findChildViewById(rootView, id);
      if (textTotalEpisodes == null) {
        break missingId;
      }

      id = ResourceIds.text_like_count;
      TextView textLikeCount = ViewBindings.findChildViewById(rootView, id);
      if (textLikeCount == null) {
        break missingId;
      }

      id = ResourceIds.text_comment_count;
      TextView textCommentCount = ViewBindings.findChildViewById(rootView, id);
      if (textCommentCount == null) {
        break missingId;
      }

      id = ResourceIds.text_share_count;
      TextView textShareCount = ViewBindings.findChildViewById(rootView, id);
      if (textShareCount == null) {
        break missingId;
      }

      id = ResourceIds.text_collect_count;
      TextView textCollectCount = ViewBindings.findChildViewById(rootView, id);
      if (textCollectCount == null) {
        break missingId;
      }

      id = ResourceIds.text_category_icon;
      TextView textCategoryIcon = ViewBindings.findChildViewById(rootView, id);
      if (textCategoryIcon == null) {
        break missingId;
      }

      id = ResourceIds.text_action;
      TextView textAction = ViewBindings.findChildViewById(rootView, id);
      if (textAction == null) {
        break missingId;
      }

      id = ResourceIds.divider_category;
      View dividerCategory = ViewBindings.findChildViewById(rootView, id);
      if (dividerCategory == null) {
        break missingId;
      }

      id = ResourceIds.divider_player;
      View dividerPlayer = ViewBindings.findChildViewById(rootView, id);
      if (dividerPlayer == null) {
        break missingId;
      }

      id = ResourceIds.divider_info;
      View dividerInfo = ViewBindings.findChildViewById(rootView, id);
      if (dividerInfo == null) {
        break missingId;
      }

      // Reached only when all 36 lookups returned a view. The cast of rootView succeeds only if
      // the layout's root is a ConstraintLayout.
      return new ItemShortDramaPlayerPageBinding((ConstraintLayout) rootView, imageBack,
          imageCollect, imageComment, imageLike, imageMore, imageMute, imageShare,
          containerBottom, containerTop, containerInteraction, containerInfo, containerActions,
          containerPlayer, containerDanmaku, containerDescription, coverMask, containerEpisodes,
          containerBottomBar, containerCategory, animationLoading, containerVideo, progressBar,
          textCategorySubtitle, textCategoryTag, playbackDescriptionView, textTitle,
          textTotalEpisodes, textLikeCount, textCommentCount, textShareCount, textCollectCount,
          textCategoryIcon, textAction, dividerCategory, dividerPlayer, dividerInfo);
    }
    // getResourceName converts the saved numeric id into its full resource name. It throws
    // Resources.NotFoundException instead if the id is not a known resource.
    String missingId = rootView.getResources().getResourceName(id);
    // No binding is built on this path. The message carries the resource name of the first missing
    // view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
