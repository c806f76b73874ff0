/*
 * Holds typed references to the feed detail screen's views under a FrameLayout root: a refresh
 * layout wrapping a ViewPager2, two plain views for the episode sheet and its scrim, and five
 * FrameLayout containers. inflate creates the layout and hands it to bind, which searches each id
 * in turn inside a labelled block. The first miss breaks out with id still naming it, and the code
 * after the block throws, so the private constructor only ever receives found views.
 */
package com.dx.show.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.dx.show.R;
import com.dx.show.ui.widgets.EmbeddedRefreshLoadLayout;

/**
 * Binding of FeedDetailFragment: the vertical pager of videos in its refresh layout, the episode
 * sheet with its scrim, and the containers of the comment, gift, share and drama-comment panels.
 */
public final class FragmentFeedDetailBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;
  @NonNull
  public final EmbeddedRefreshLoadLayout refreshLayout;
  @NonNull
  public final ViewPager2 viewPager;
  @NonNull
  public final View viewEpisodeSheetScrim;
  @NonNull
  public final View episodeSheet;
  @NonNull
  public final FrameLayout commentContainer;
  @NonNull
  public final FrameLayout giftContainer;
  @NonNull
  public final FrameLayout shareContainer;
  @NonNull
  public final FrameLayout panelContainer;
  @NonNull
  public final FrameLayout dramaCommentContainer;
  /**
   * Private: bind is its only caller in this class.
   */
  private FragmentFeedDetailBinding(@NonNull FrameLayout rootView, @NonNull EmbeddedRefreshLoadLayout refreshLayout, @NonNull ViewPager2 viewPager, @NonNull View viewEpisodeSheetScrim, @NonNull View episodeSheet, @NonNull FrameLayout commentContainer, @NonNull FrameLayout giftContainer, @NonNull FrameLayout shareContainer, @NonNull FrameLayout panelContainer, @NonNull FrameLayout dramaCommentContainer) {
    this.rootView = rootView;
    this.refreshLayout = refreshLayout;
    this.viewPager = viewPager;
    this.viewEpisodeSheetScrim = viewEpisodeSheetScrim;
    this.episodeSheet = episodeSheet;
    this.commentContainer = commentContainer;
    this.giftContainer = giftContainer;
    this.shareContainer = shareContainer;
    this.panelContainer = panelContainer;
    this.dramaCommentContainer = dramaCommentContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFeedDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Called with no parent and no attaching, so the root stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFeedDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the root is not added twice. addView below attaches it when asked,
    // and then parent must not be null.
    View root = inflater.inflate(R.layout.fragment_feed_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFeedDetailBinding bind(@NonNull View rootView) {
    // Holds the id of the current lookup; after a break it is the id of the first view not found.
    int id;
    missingId: {
      id = R.id.feed_refresh_layout;
      EmbeddedRefreshLoadLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = R.id.feed_view_pager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      id = R.id.feed_episode_sheet_scrim;
      // Typed as View, so a view of any class may carry this id; no narrower cast happens.
      View viewEpisodeSheetScrim = ViewBindings.findChildViewById(rootView, id);
      if (viewEpisodeSheetScrim == null) {
        break missingId;
      }

      id = R.id.feed_episode_sheet;
      // The same applies to the episode sheet: this binding does not fix its concrete class.
      View episodeSheet = ViewBindings.findChildViewById(rootView, id);
      if (episodeSheet == null) {
        break missingId;
      }

      id = R.id.feed_comment_container;
      FrameLayout commentContainer = ViewBindings.findChildViewById(rootView, id);
      if (commentContainer == null) {
        break missingId;
      }

      // Example: if feed_gift_container and feed_share_container are both absent, the checks stop
      // here with id set to feed_gift_container, and share, panel and drama comment are not
      // searched.
      id = R.id.feed_gift_container;
      FrameLayout giftContainer = ViewBindings.findChildViewById(rootView, id);
      if (giftContainer == null) {
        break missingId;
      }

      id = R.id.feed_share_container;
      FrameLayout shareContainer = ViewBindings.findChildViewById(rootView, id);
      if (shareContainer == null) {
        break missingId;
      }

      id = R.id.feed_panel_container;
      FrameLayout panelContainer = ViewBindings.findChildViewById(rootView, id);
      if (panelContainer == null) {
        break missingId;
      }

      id = R.id.feed_drama_comment_container;
      FrameLayout dramaCommentContainer = ViewBindings.findChildViewById(rootView, id);
      if (dramaCommentContainer == null) {
        break missingId;
      }

      // All nine lookups succeeded. The root cast requires the layout's top view to be a
      // FrameLayout.
      return new FragmentFeedDetailBinding((FrameLayout) rootView, refreshLayout, viewPager, viewEpisodeSheetScrim, episodeSheet, commentContainer, giftContainer, shareContainer, panelContainer, dramaCommentContainer);
    }
    // getResourceName gives the package:type/entry name of the id for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
