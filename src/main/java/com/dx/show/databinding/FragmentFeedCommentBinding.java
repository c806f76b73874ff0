/*
 * Binds the feed comment screen's layout to typed fields, with a custom touch-aware frame as its
 * root. The inflate methods build the tree from the layout resource and call bind, which looks up
 * twelve required children by id in a fixed order. If all are found, bind passes them to the
 * constructor. Otherwise it throws with the resource name of the first missing id.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;
import app.resources.ResourceIds;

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
import androidx.viewpager2.widget.ViewPager2;

import com.dx.show.ui.widgets.CommentInputBarView;
import com.dx.show.ui.widgets.EmbeddedRefreshLoadLayout;
import com.dx.show.ui.widgets.InputTouchDownFrameLayout;
import com.dx.show.ui.widgets.TuiEmojiPickerPanelView;

public final class FragmentFeedCommentBinding implements ViewBinding {
  /**
   * Typed as InputTouchDownFrameLayout because bind casts the given root to that class; a root of
   * any other type fails at the cast.
   */
  @NonNull
  public final InputTouchDownFrameLayout rootView;

  @NonNull
  public final CommentInputBarView commentInputBar;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final View dividerView;

  @NonNull
  public final EmbeddedRefreshLoadLayout refreshLayout;

  @NonNull
  public final ImageView reactionIcon;

  @NonNull
  public final View separatorView;

  @NonNull
  public final TextView tabText;

  @NonNull
  public final TextView countText;

  @NonNull
  public final TuiEmojiPickerPanelView emojiPicker;

  @NonNull
  public final View overlayView;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final ViewPager2 viewPager;

  /**
   * The parameter order differs from the field order (separatorView comes third, emojiPicker
   * fourth), so any direct caller must follow this signature, as bind does. Each assignment is by
   * name, so field values still land correctly.
   */
  public FragmentFeedCommentBinding(@NonNull InputTouchDownFrameLayout rootView,
      @NonNull CommentInputBarView commentInputBar, @NonNull ConstraintLayout contentLayout,
      @NonNull View separatorView, @NonNull TuiEmojiPickerPanelView emojiPicker,
      @NonNull ImageView reactionIcon, @NonNull View dividerView,
      @NonNull EmbeddedRefreshLoadLayout refreshLayout, @NonNull TextView titleText,
      @NonNull TextView countText, @NonNull TextView tabText, @NonNull View overlayView,
      @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.commentInputBar = commentInputBar;
    this.contentLayout = contentLayout;
    this.dividerView = dividerView;
    this.refreshLayout = refreshLayout;
    this.reactionIcon = reactionIcon;
    this.separatorView = separatorView;
    this.tabText = tabText;
    this.countText = countText;
    this.emojiPicker = emojiPicker;
    this.overlayView = overlayView;
    this.titleText = titleText;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public InputTouchDownFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFeedCommentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFeedCommentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false and attaches by hand afterwards, so the returned root is
    // the layout's own view. When attachToParent is true, parent must not be null, because addView
    // is called on it.
    View root = inflater.inflate(LayoutIds2.fragment_feed_comment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFeedCommentBinding bind(@NonNull View rootView) {
    // Required views are looked up in turn; the first missing one ends the search.
    int id;
    missingId: {
      id = ResourceIds.comment_input_bar;
      CommentInputBarView commentInputBar = ViewBindings.findChildViewById(rootView, id);
      if (commentInputBar == null) {
        break missingId;
      }

      id = ResourceIds.content_layout;
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = ResourceIds.separator_view;
      View separatorView = ViewBindings.findChildViewById(rootView, id);
      if (separatorView == null) {
        break missingId;
      }

      id = ResourceIds.emoji_picker;
      TuiEmojiPickerPanelView emojiPicker = ViewBindings.findChildViewById(rootView, id);
      if (emojiPicker == null) {
        break missingId;
      }

      id = ResourceIds.reaction_icon;
      ImageView reactionIcon = ViewBindings.findChildViewById(rootView, id);
      if (reactionIcon == null) {
        break missingId;
      }

      id = ResourceIds.divider_view;
      View dividerView = ViewBindings.findChildViewById(rootView, id);
      if (dividerView == null) {
        break missingId;
      }

      id = ResourceIds.refresh_layout;
      EmbeddedRefreshLoadLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = ResourceIds.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ResourceIds.count_text;
      TextView countText = ViewBindings.findChildViewById(rootView, id);
      if (countText == null) {
        break missingId;
      }

      id = ResourceIds.tab_text;
      TextView tabText = ViewBindings.findChildViewById(rootView, id);
      if (tabText == null) {
        break missingId;
      }

      id = ResourceIds.overlay_view;
      View overlayView = ViewBindings.findChildViewById(rootView, id);
      if (overlayView == null) {
        break missingId;
      }

      id = ResourceIds.view_pager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // Arguments are passed in the constructor's parameter order, which matches the lookup order
      // above rather than the field order.
      return new FragmentFeedCommentBinding((InputTouchDownFrameLayout) rootView, commentInputBar,
          contentLayout, separatorView, emojiPicker, reactionIcon, dividerView, refreshLayout,
          titleText, countText, tabText, overlayView, viewPager);
    }
    // Only reached after a break; the id left from the failed lookup is turned into its resource
    // name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
