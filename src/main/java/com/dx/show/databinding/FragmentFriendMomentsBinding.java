/*
 * Binds the friend-moments layout to typed view references so callers avoid repeated lookups. The
 * inflate overloads inflate the layout resource and pass the resulting tree to bind. bind looks up
 * twenty-one required child views by resource ID, casts the root to InputTouchDownConstraintLayout
 * and passes everything to the constructor. Once built, the object only holds final references and
 * does no further lookups, so it is useful only while that inflated tree is in use. A layout
 * missing any required ID makes bind throw rather than return a partial binding.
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
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dx.show.ui.widgets.AvatarView;
import com.dx.show.ui.widgets.CommentInputBarView;
import com.dx.show.ui.widgets.DefaultEmptyStateView;
import com.dx.show.ui.widgets.EmbeddedRefreshLoadLayout;
import com.dx.show.ui.widgets.InputTouchDownConstraintLayout;
import com.dx.show.ui.widgets.TuiEmojiPickerPanelView;

/**
 * Implements ViewBinding so generic code can reach the root through getRoot without knowing this
 * layout's concrete type.
 */
public final class FragmentFriendMomentsBinding implements ViewBinding {
  /**
   * This is the inflated root itself, typed as InputTouchDownConstraintLayout, so a layout whose
   * root element is another class cannot be bound here.
   */
  @NonNull
  public final InputTouchDownConstraintLayout rootView;

  @NonNull
  public final CommentInputBarView commentInputBar;

  @NonNull
  public final TuiEmojiPickerPanelView emojiPicker;

  /**
   * Resolved from moments_avatar, while userAvatar comes from user_avatar; both are AvatarViews,
   * so only the lookup IDs keep them apart.
   */
  @NonNull
  public final AvatarView avatarView;

  @NonNull
  public final LinearLayout actionBar;

  @NonNull
  public final FrameLayout bottomFrame;

  @NonNull
  public final ImageView badgeImage;

  /**
   * Resolved from moments_content, not from an ID matching this field name.
   */
  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final ImageView coverImage;

  @NonNull
  public final DefaultEmptyStateView emptyState;

  @NonNull
  public final FrameLayout emptyFrame;

  @NonNull
  public final LinearLayout footerLayout;

  /**
   * Resolved from content_container, an ID whose name differs from this field's.
   */
  @NonNull
  public final ConstraintLayout headerLayout;

  @NonNull
  public final RecyclerView momentsList;

  @NonNull
  public final MotionLayout motionLayout;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final EmbeddedRefreshLoadLayout refreshLayout;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final View divider;

  @NonNull
  public final AvatarView userAvatar;

  @NonNull
  public final ConstraintLayout toolbarLayout;

  /**
   * Stores each view exactly as given. Parameter order differs from field order, and several
   * parameters share a type: three ConstraintLayouts, two AvatarViews, two ImageViews, two
   * TextViews, and the plain View divider that any view would fit. A reordered argument list in
   * bind would therefore still compile but wire the wrong views.
   */
  public FragmentFriendMomentsBinding(
      @NonNull InputTouchDownConstraintLayout rootView,
      @NonNull CommentInputBarView commentInputBar,
      @NonNull TuiEmojiPickerPanelView emojiPicker,
      @NonNull ImageView coverImage,
      @NonNull AvatarView avatarView,
      @NonNull ImageView badgeImage,
      @NonNull AvatarView userAvatar,
      @NonNull ConstraintLayout headerLayout,
      @NonNull ConstraintLayout contentLayout,
      @NonNull MotionLayout motionLayout,
      @NonNull ConstraintLayout toolbarLayout,
      @NonNull FrameLayout bottomFrame,
      @NonNull LinearLayout actionBar,
      @NonNull LinearLayout footerLayout,
      @NonNull FrameLayout emptyFrame,
      @NonNull DefaultEmptyStateView emptyState,
      @NonNull EmbeddedRefreshLoadLayout refreshLayout,
      @NonNull RecyclerView momentsList,
      @NonNull NestedScrollView scrollView,
      @NonNull TextView titleText,
      @NonNull TextView subtitleText,
      @NonNull View divider) {
    this.rootView = rootView;
    this.commentInputBar = commentInputBar;
    this.emojiPicker = emojiPicker;
    this.avatarView = avatarView;
    this.actionBar = actionBar;
    this.bottomFrame = bottomFrame;
    this.badgeImage = badgeImage;
    this.contentLayout = contentLayout;
    this.coverImage = coverImage;
    this.emptyState = emptyState;
    this.emptyFrame = emptyFrame;
    this.footerLayout = footerLayout;
    this.headerLayout = headerLayout;
    this.momentsList = momentsList;
    this.motionLayout = motionLayout;
    this.scrollView = scrollView;
    this.refreshLayout = refreshLayout;
    this.subtitleText = subtitleText;
    this.titleText = titleText;
    this.divider = divider;
    this.userAvatar = userAvatar;
    this.toolbarLayout = toolbarLayout;
  }

  /**
   * Narrows the return type from View to the root's concrete class, so callers can use its own
   * methods without a cast.
   */
  @Override
  @NonNull
  public InputTouchDownConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no parent-derived layout params and is not attached
   * anywhere; callers add it themselves.
   */
  @NonNull
  public static FragmentFriendMomentsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The layout is always inflated with attach set to false and then added by hand, so inflate
   * returns the layout's own root rather than the parent, and bind receives that root. The parent
   * still supplies layout params during inflation. A true attachToParent requires a non-null
   * parent, since addView is called on it.
   */
  @NonNull
  public static FragmentFriendMomentsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutIds2.fragment_friend_moments, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Before each lookup, the ID is stored in id, so when a lookup returns null the break leaves the
   * labelled block with id naming the first missing view. Lookups run in constructor-argument
   * order and stop at the first failure. For example, if cover_image is absent, comment_input_bar
   * and emoji_picker are found, id then holds cover_image, and the thrown message names it.
   */
  @NonNull
  public static FragmentFriendMomentsBinding bind(@NonNull View rootView) {
    // Declared outside the labelled block so its value survives the break and can be read on the
    // error path.
    int id;
    missingId: {
      id = ResourceIds.comment_input_bar;
      // findChildViewById searches the root's descendants and returns null when nothing matches.
      // Its generic result is cast to the local's type, so a view of a different class under this
      // ID throws ClassCastException.
      CommentInputBarView commentInputBar = ViewBindings.findChildViewById(rootView, id);
      if (commentInputBar == null) {
        break missingId;
      }

      id = ResourceIds.emoji_picker;
      TuiEmojiPickerPanelView emojiPicker = ViewBindings.findChildViewById(rootView, id);
      if (emojiPicker == null) {
        break missingId;
      }

      id = ResourceIds.cover_image;
      ImageView coverImage = ViewBindings.findChildViewById(rootView, id);
      if (coverImage == null) {
        break missingId;
      }

      id = ResourceIds.moments_avatar;
      AvatarView avatarView = ViewBindings.findChildViewById(rootView, id);
      if (avatarView == null) {
        break missingId;
      }

      id = ResourceIds.badge_image;
      ImageView badgeImage = ViewBindings.findChildViewById(rootView, id);
      if (badgeImage == null) {
        break missingId;
      }

      id = ResourceIds.user_avatar;
      AvatarView userAvatar = ViewBindings.findChildViewById(rootView, id);
      if (userAvatar == null) {
        break missingId;
      }

      id = ResourceIds.content_container;
      // Other bindings in this package bind content_container to LinearLayout and FrameLayout
      // views. That works because each lookup is scoped to its own inflated tree.
      ConstraintLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = ResourceIds.moments_content;
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = ResourceIds.motion_layout;
      MotionLayout motionLayout = ViewBindings.findChildViewById(rootView, id);
      if (motionLayout == null) {
        break missingId;
      }

      id = ResourceIds.toolbar_layout;
      ConstraintLayout toolbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayout == null) {
        break missingId;
      }

      id = ResourceIds.bottom_frame;
      FrameLayout bottomFrame = ViewBindings.findChildViewById(rootView, id);
      if (bottomFrame == null) {
        break missingId;
      }

      id = ResourceIds.action_bar;
      LinearLayout actionBar = ViewBindings.findChildViewById(rootView, id);
      if (actionBar == null) {
        break missingId;
      }

      id = ResourceIds.footer_layout;
      LinearLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }

      id = ResourceIds.empty_frame;
      FrameLayout emptyFrame = ViewBindings.findChildViewById(rootView, id);
      if (emptyFrame == null) {
        break missingId;
      }

      id = ResourceIds.empty_state;
      DefaultEmptyStateView emptyState = ViewBindings.findChildViewById(rootView, id);
      if (emptyState == null) {
        break missingId;
      }

      id = ResourceIds.refresh_layout;
      EmbeddedRefreshLoadLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = ResourceIds.moments_list;
      RecyclerView momentsList = ViewBindings.findChildViewById(rootView, id);
      if (momentsList == null) {
        break missingId;
      }

      id = ResourceIds.scroll_view;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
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

      id = ResourceIds.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      // The cast assumes the layout's root element is an InputTouchDownConstraintLayout. Any other
      // root class throws ClassCastException here, only after every child lookup has succeeded.
      return new FragmentFriendMomentsBinding((InputTouchDownConstraintLayout) rootView,
          commentInputBar, emojiPicker, coverImage, avatarView, badgeImage, userAvatar,
          headerLayout, contentLayout, motionLayout, toolbarLayout, bottomFrame, actionBar,
          footerLayout, emptyFrame, emptyState, refreshLayout, momentsList, scrollView, titleText,
          subtitleText, divider);
    }
    // Reached only through a break. getResourceName turns the numeric ID into a readable
    // package:type/entry name for the message, and throws Resources.NotFoundException if the ID is
    // unknown to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    // Unchecked, so a layout lacking a required ID fails during binding instead of leaving a null
    // behind a @NonNull field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
