/*
 * Holds typed references to every required view of the live-room layout, whose root must be a
 * ConstraintLayout. Views arrive either through inflate, which builds the tree and passes its root
 * to bind, or through bind called directly on a tree inflated elsewhere. bind looks up each child
 * in a fixed sequence and stops at the first absent one, throwing with its resource name. Only
 * when all are present does it call the long constructor, which stores them in final fields. The
 * root fills two fields, rootView and sideLayout, so both point at one object whenever the binding
 * comes from bind.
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
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dx.show.ui.widgets.AvatarView;
import com.dx.show.ui.widgets.LiveLinkMicWindowView;
import com.dx.show.ui.widgets.TuiEmojiEditText;
import com.dx.show.ui.widgets.TuiEmojiPickerPanelView;

public final class ActivityLiveRoomBinding implements ViewBinding {
  /**
   * Returned by getRoot; when the instance comes from bind this is the same object as sideLayout.
   */
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Barrier is a ConstraintLayout helper that only positions other constrained views, yet it is
   * still a required lookup, so a layout without it makes bind throw.
   */
  @NonNull
  public final Barrier linkMicBarrier;

  @NonNull
  public final FrameLayout giftPanel;

  @NonNull
  public final FrameLayout rankPanel;

  @NonNull
  public final FrameLayout followPanel;

  @NonNull
  public final FrameLayout chatPanel;

  @NonNull
  public final FrameLayout commentPanel;

  @NonNull
  public final AppCompatImageView sendButton;

  @NonNull
  public final ImageView giftButton;

  @NonNull
  public final ImageView shareButton;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final ImageView moreButton;

  @NonNull
  public final AvatarView hostAvatar;

  @NonNull
  public final AvatarView guestAvatar;

  @NonNull
  public final AvatarView micAvatar;

  @NonNull
  public final AppCompatImageView coverImage;

  @NonNull
  public final ImageView micIcon;

  @NonNull
  public final ImageView cameraIcon;

  @NonNull
  public final ImageView beautyIcon;

  @NonNull
  public final ImageView flipIcon;

  @NonNull
  public final ImageView levelIcon;

  @NonNull
  public final LiveLinkMicWindowView linkMicWindow;

  @NonNull
  public final LinearLayout topBar;

  @NonNull
  public final LinearLayout linkMicTopBar;

  @NonNull
  public final LinearLayout leftBar;

  @NonNull
  public final LinearLayout rightBar;

  @NonNull
  public final LinearLayout bottomBar;

  @NonNull
  public final LinearLayout bottomActionBar;

  @NonNull
  public final LinearLayout linkMicControls;

  @NonNull
  public final LinearLayout linkMicBottomBar;

  @NonNull
  public final ConstraintLayout contentLayout;

  /**
   * Not looked up as a child: bind fills it by casting the root, so it is the same instance as
   * rootView, and anything done to one is done to the other.
   */
  @NonNull
  public final ConstraintLayout sideLayout;

  @NonNull
  public final ConstraintLayout contentOverlay;

  @NonNull
  public final FrameLayout videoContainer;

  @NonNull
  public final FrameLayout linkMicContainer;

  @NonNull
  public final FrameLayout previewContainer;

  /**
   * This class only holds the reference and sets no adapter or layout manager, so those are left
   * to the code that uses the binding.
   */
  @NonNull
  public final RecyclerView userList;

  @NonNull
  public final TextView onlineCountText;

  @NonNull
  public final TextView priceText;

  @NonNull
  public final TextView nicknameText;

  @NonNull
  public final TextView fansCountText;

  @NonNull
  public final TextView liveDurationText;

  @NonNull
  public final TextView giftCountText;

  @NonNull
  public final TextView shareCountText;

  @NonNull
  public final AppCompatTextView rankText;

  @NonNull
  public final TextView noticeText;

  @NonNull
  public final TextView tagText;

  @NonNull
  public final TextView timeText;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final TextView countdownText;

  @NonNull
  public final TextView hintText;

  @NonNull
  public final TextView giftHintText;

  @NonNull
  public final TextView followText;

  @NonNull
  public final TextView followCountText;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TuiEmojiEditText messageInput;

  @NonNull
  public final TuiEmojiPickerPanelView emojiPanel;

  /**
   * Parameters follow the lookup order in bind, not the field order. Many share a type such as
   * TextView or ImageView, so swapping two same-typed arguments still compiles but stores the
   * wrong view; this list and the call in bind must be changed together.
   */
  public ActivityLiveRoomBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout topBar, @NonNull ConstraintLayout contentLayout,
      @NonNull FrameLayout videoContainer, @NonNull FrameLayout previewContainer,
      @NonNull TextView titleText, @NonNull TextView subtitleText,
      @NonNull TuiEmojiPickerPanelView emojiPanel, @NonNull TuiEmojiEditText messageInput,
      @NonNull AppCompatImageView sendButton, @NonNull ImageView giftButton,
      @NonNull ImageView shareButton, @NonNull ImageView closeButton, @NonNull ImageView moreButton,
      @NonNull AvatarView hostAvatar, @NonNull AvatarView guestAvatar, @NonNull AvatarView micAvatar,
      @NonNull AppCompatImageView coverImage, @NonNull ImageView micIcon,
      @NonNull ImageView cameraIcon, @NonNull ImageView beautyIcon, @NonNull ImageView flipIcon,
      @NonNull ImageView levelIcon, @NonNull LiveLinkMicWindowView linkMicWindow,
      @NonNull LinearLayout linkMicTopBar, @NonNull LinearLayout linkMicBottomBar,
      @NonNull FrameLayout linkMicContainer, @NonNull Barrier linkMicBarrier,
      @NonNull LinearLayout linkMicControls, @NonNull ConstraintLayout sideLayout,
      @NonNull FrameLayout giftPanel, @NonNull FrameLayout rankPanel,
      @NonNull FrameLayout followPanel, @NonNull LinearLayout bottomBar,
      @NonNull LinearLayout bottomActionBar, @NonNull RecyclerView userList,
      @NonNull FrameLayout chatPanel, @NonNull ConstraintLayout contentOverlay,
      @NonNull TextView onlineCountText, @NonNull FrameLayout commentPanel,
      @NonNull TextView priceText, @NonNull TextView nicknameText, @NonNull TextView fansCountText,
      @NonNull TextView liveDurationText, @NonNull TextView giftCountText,
      @NonNull TextView shareCountText, @NonNull AppCompatTextView rankText,
      @NonNull TextView noticeText, @NonNull TextView tagText, @NonNull TextView timeText,
      @NonNull TextView statusText, @NonNull TextView countdownText, @NonNull TextView hintText,
      @NonNull TextView giftHintText, @NonNull TextView followText,
      @NonNull TextView followCountText, @NonNull LinearLayout leftBar,
      @NonNull LinearLayout rightBar) {
    // Assignment order is free because each field is set once from its matching parameter, and
    // since the fields are final a binding never switches to other views after construction.
    this.rootView = rootView;
    this.linkMicBarrier = linkMicBarrier;
    this.giftPanel = giftPanel;
    this.rankPanel = rankPanel;
    this.followPanel = followPanel;
    this.chatPanel = chatPanel;
    this.commentPanel = commentPanel;
    this.sendButton = sendButton;
    this.giftButton = giftButton;
    this.shareButton = shareButton;
    this.closeButton = closeButton;
    this.moreButton = moreButton;
    this.hostAvatar = hostAvatar;
    this.guestAvatar = guestAvatar;
    this.micAvatar = micAvatar;
    this.coverImage = coverImage;
    this.micIcon = micIcon;
    this.cameraIcon = cameraIcon;
    this.beautyIcon = beautyIcon;
    this.flipIcon = flipIcon;
    this.levelIcon = levelIcon;
    this.linkMicWindow = linkMicWindow;
    this.topBar = topBar;
    this.linkMicTopBar = linkMicTopBar;
    this.leftBar = leftBar;
    this.rightBar = rightBar;
    this.bottomBar = bottomBar;
    this.bottomActionBar = bottomActionBar;
    this.linkMicControls = linkMicControls;
    this.linkMicBottomBar = linkMicBottomBar;
    this.contentLayout = contentLayout;
    this.sideLayout = sideLayout;
    this.contentOverlay = contentOverlay;
    this.videoContainer = videoContainer;
    this.linkMicContainer = linkMicContainer;
    this.previewContainer = previewContainer;
    this.userList = userList;
    this.onlineCountText = onlineCountText;
    this.priceText = priceText;
    this.nicknameText = nicknameText;
    this.fansCountText = fansCountText;
    this.liveDurationText = liveDurationText;
    this.giftCountText = giftCountText;
    this.shareCountText = shareCountText;
    this.rankText = rankText;
    this.noticeText = noticeText;
    this.tagText = tagText;
    this.timeText = timeText;
    this.statusText = statusText;
    this.countdownText = countdownText;
    this.hintText = hintText;
    this.giftHintText = giftHintText;
    this.followText = followText;
    this.followCountText = followCountText;
    this.subtitleText = subtitleText;
    this.titleText = titleText;
    this.messageInput = messageInput;
    this.emojiPanel = emojiPanel;
  }

  /**
   * Narrows ViewBinding's View return type to ConstraintLayout, so callers get the root's concrete
   * type without a cast and the same instance on every call.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLiveRoomBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the inflater cannot build layout params for the root element, so its
    // layout_width and layout_height are not applied until something else adds the view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLiveRoomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. Attaching by hand afterwards means bind always
    // receives the new root, not the parent that inflate would return if it attached the view
    // itself. A true flag with a null parent fails at addView.
    View root = inflater.inflate(LayoutIds2.i, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any tree with the right ids, not only one built by inflate. The root must be a
   * ConstraintLayout, and every required id must sit below it rather than on the root itself,
   * because the search covers only the root's descendants.
   */
  @NonNull
  public static ActivityLiveRoomBinding bind(@NonNull View rootView) {
    // id is declared outside the labeled block so the code after the block can still read the id
    // that failed.
    int id;
    missingId: {
      // Every lookup writes id first and then searches the root's descendants. A null result
      // breaks out of the block at once, leaving id on the missing view and skipping all later
      // lookups.
      id = ResourceIds.h;
      LinearLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      // The lookups do not depend on each other; the order only decides which id is reported when
      // several views are missing, namely the earliest in this sequence.
      id = ResourceIds.i;
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = ResourceIds.j;
      FrameLayout videoContainer = ViewBindings.findChildViewById(rootView, id);
      if (videoContainer == null) {
        break missingId;
      }

      id = ResourceIds.n;
      FrameLayout previewContainer = ViewBindings.findChildViewById(rootView, id);
      if (previewContainer == null) {
        break missingId;
      }

      id = ResourceIds.N;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ResourceIds.O;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = ResourceIds.T1;
      // The lookup's generic return type is taken from the variable, so a view with this id of
      // another class fails here with ClassCastException instead of the missing-view error.
      TuiEmojiPickerPanelView emojiPanel = ViewBindings.findChildViewById(rootView, id);
      if (emojiPanel == null) {
        break missingId;
      }

      id = ResourceIds.Z1;
      TuiEmojiEditText messageInput = ViewBindings.findChildViewById(rootView, id);
      if (messageInput == null) {
        break missingId;
      }

      id = ResourceIds.y3;
      AppCompatImageView sendButton = ViewBindings.findChildViewById(rootView, id);
      if (sendButton == null) {
        break missingId;
      }

      id = ResourceIds.z3;
      ImageView giftButton = ViewBindings.findChildViewById(rootView, id);
      if (giftButton == null) {
        break missingId;
      }

      id = ResourceIds.A3;
      ImageView shareButton = ViewBindings.findChildViewById(rootView, id);
      if (shareButton == null) {
        break missingId;
      }

      id = ResourceIds.B3;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = ResourceIds.C3;
      ImageView moreButton = ViewBindings.findChildViewById(rootView, id);
      if (moreButton == null) {
        break missingId;
      }

      // The three avatars share one class, so swapping their ids in this sequence would still pass
      // every cast and silently place the wrong avatar in each field.
      id = ResourceIds.F3;
      AvatarView hostAvatar = ViewBindings.findChildViewById(rootView, id);
      if (hostAvatar == null) {
        break missingId;
      }

      id = ResourceIds.G3;
      AvatarView guestAvatar = ViewBindings.findChildViewById(rootView, id);
      if (guestAvatar == null) {
        break missingId;
      }

      id = ResourceIds.H3;
      AvatarView micAvatar = ViewBindings.findChildViewById(rootView, id);
      if (micAvatar == null) {
        break missingId;
      }

      id = ResourceIds.W3;
      AppCompatImageView coverImage = ViewBindings.findChildViewById(rootView, id);
      if (coverImage == null) {
        break missingId;
      }

      id = ResourceIds.z5;
      ImageView micIcon = ViewBindings.findChildViewById(rootView, id);
      if (micIcon == null) {
        break missingId;
      }

      id = ResourceIds.q6;
      ImageView cameraIcon = ViewBindings.findChildViewById(rootView, id);
      if (cameraIcon == null) {
        break missingId;
      }

      id = ResourceIds.r6;
      ImageView beautyIcon = ViewBindings.findChildViewById(rootView, id);
      if (beautyIcon == null) {
        break missingId;
      }

      id = ResourceIds.s6;
      ImageView flipIcon = ViewBindings.findChildViewById(rootView, id);
      if (flipIcon == null) {
        break missingId;
      }

      id = ResourceIds.t6;
      ImageView levelIcon = ViewBindings.findChildViewById(rootView, id);
      if (levelIcon == null) {
        break missingId;
      }

      // Only the found view's type is checked here; whatever this widget sets up in its
      // constructor already ran during inflation, before bind is called.
      id = ResourceIds.de;
      LiveLinkMicWindowView linkMicWindow = ViewBindings.findChildViewById(rootView, id);
      if (linkMicWindow == null) {
        break missingId;
      }

      id = ResourceIds.ee;
      LinearLayout linkMicTopBar = ViewBindings.findChildViewById(rootView, id);
      if (linkMicTopBar == null) {
        break missingId;
      }

      id = ResourceIds.fe;
      LinearLayout linkMicBottomBar = ViewBindings.findChildViewById(rootView, id);
      if (linkMicBottomBar == null) {
        break missingId;
      }

      id = ResourceIds.ge;
      FrameLayout linkMicContainer = ViewBindings.findChildViewById(rootView, id);
      if (linkMicContainer == null) {
        break missingId;
      }

      id = ResourceIds.ie;
      Barrier linkMicBarrier = ViewBindings.findChildViewById(rootView, id);
      if (linkMicBarrier == null) {
        break missingId;
      }

      id = ResourceIds.ke;
      LinearLayout linkMicControls = ViewBindings.findChildViewById(rootView, id);
      if (linkMicControls == null) {
        break missingId;
      }

      // The root view itself also backs this field
      ConstraintLayout sideLayout = (ConstraintLayout) rootView;

      // The sideLayout cast just above runs between lookups. A root that is not a ConstraintLayout
      // therefore throws ClassCastException only after every earlier view was found, and never
      // reaches the missing-view message.
      id = ResourceIds.le;
      FrameLayout giftPanel = ViewBindings.findChildViewById(rootView, id);
      if (giftPanel == null) {
        break missingId;
      }

      id = ResourceIds.Pe;
      FrameLayout rankPanel = ViewBindings.findChildViewById(rootView, id);
      if (rankPanel == null) {
        break missingId;
      }

      id = ResourceIds.Zf;
      FrameLayout followPanel = ViewBindings.findChildViewById(rootView, id);
      if (followPanel == null) {
        break missingId;
      }

      id = ResourceIds.ag;
      LinearLayout bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = ResourceIds.bg;
      LinearLayout bottomActionBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomActionBar == null) {
        break missingId;
      }

      id = ResourceIds.Kh;
      RecyclerView userList = ViewBindings.findChildViewById(rootView, id);
      if (userList == null) {
        break missingId;
      }

      id = ResourceIds.Gi;
      FrameLayout chatPanel = ViewBindings.findChildViewById(rootView, id);
      if (chatPanel == null) {
        break missingId;
      }

      id = ResourceIds.Zj;
      ConstraintLayout contentOverlay = ViewBindings.findChildViewById(rootView, id);
      if (contentOverlay == null) {
        break missingId;
      }

      // Example: if every view before this one is found but this text view is absent, id still
      // holds ResourceIds.yk when the block ends, and the thrown message carries that id's
      // resource name.
      id = ResourceIds.yk;
      TextView onlineCountText = ViewBindings.findChildViewById(rootView, id);
      if (onlineCountText == null) {
        break missingId;
      }

      id = ResourceIds.Lk;
      FrameLayout commentPanel = ViewBindings.findChildViewById(rootView, id);
      if (commentPanel == null) {
        break missingId;
      }

      id = ResourceIds.vn;
      TextView priceText = ViewBindings.findChildViewById(rootView, id);
      if (priceText == null) {
        break missingId;
      }

      id = ResourceIds.wn;
      TextView nicknameText = ViewBindings.findChildViewById(rootView, id);
      if (nicknameText == null) {
        break missingId;
      }

      id = ResourceIds.Qo;
      TextView fansCountText = ViewBindings.findChildViewById(rootView, id);
      if (fansCountText == null) {
        break missingId;
      }

      id = ResourceIds.Ro;
      TextView liveDurationText = ViewBindings.findChildViewById(rootView, id);
      if (liveDurationText == null) {
        break missingId;
      }

      id = ResourceIds.So;
      TextView giftCountText = ViewBindings.findChildViewById(rootView, id);
      if (giftCountText == null) {
        break missingId;
      }

      id = ResourceIds.ap;
      TextView shareCountText = ViewBindings.findChildViewById(rootView, id);
      if (shareCountText == null) {
        break missingId;
      }

      // Typed as AppCompatTextView, unlike the other text fields, so the view with this id must be
      // that class or a subclass for the assignment to succeed.
      id = ResourceIds.xp;
      AppCompatTextView rankText = ViewBindings.findChildViewById(rootView, id);
      if (rankText == null) {
        break missingId;
      }

      id = ResourceIds.Tp;
      TextView noticeText = ViewBindings.findChildViewById(rootView, id);
      if (noticeText == null) {
        break missingId;
      }

      id = ResourceIds.Fq;
      TextView tagText = ViewBindings.findChildViewById(rootView, id);
      if (tagText == null) {
        break missingId;
      }

      id = ResourceIds.Hq;
      TextView timeText = ViewBindings.findChildViewById(rootView, id);
      if (timeText == null) {
        break missingId;
      }

      id = ResourceIds.Iq;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = ResourceIds.Jq;
      TextView countdownText = ViewBindings.findChildViewById(rootView, id);
      if (countdownText == null) {
        break missingId;
      }

      id = ResourceIds.ds;
      TextView hintText = ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      id = ResourceIds.ns;
      TextView giftHintText = ViewBindings.findChildViewById(rootView, id);
      if (giftHintText == null) {
        break missingId;
      }

      id = ResourceIds.Es;
      TextView followText = ViewBindings.findChildViewById(rootView, id);
      if (followText == null) {
        break missingId;
      }

      id = ResourceIds.nu;
      TextView followCountText = ViewBindings.findChildViewById(rootView, id);
      if (followCountText == null) {
        break missingId;
      }

      id = ResourceIds.Rw;
      LinearLayout leftBar = ViewBindings.findChildViewById(rootView, id);
      if (leftBar == null) {
        break missingId;
      }

      // Last lookup; reaching the constructor call below means every required view was present and
      // of its declared type.
      id = ResourceIds.Sw;
      LinearLayout rightBar = ViewBindings.findChildViewById(rootView, id);
      if (rightBar == null) {
        break missingId;
      }

      // sideLayout is passed twice, first as the root and again as the side layout. Arguments must
      // stay in the constructor's parameter order, which the compiler checks only by type.
      return new ActivityLiveRoomBinding(sideLayout, topBar, contentLayout, videoContainer,
          previewContainer, titleText, subtitleText, emojiPanel, messageInput, sendButton,
          giftButton, shareButton, closeButton, moreButton, hostAvatar, guestAvatar, micAvatar,
          coverImage, micIcon, cameraIcon, beautyIcon, flipIcon, levelIcon, linkMicWindow,
          linkMicTopBar, linkMicBottomBar, linkMicContainer, linkMicBarrier, linkMicControls,
          sideLayout, giftPanel, rankPanel, followPanel, bottomBar, bottomActionBar, userList,
          chatPanel, contentOverlay, onlineCountText, commentPanel, priceText, nicknameText,
          fansCountText, liveDurationText, giftCountText, shareCountText, rankText, noticeText,
          tagText, timeText, statusText, countdownText, hintText, giftHintText, followText,
          followCountText, leftBar, rightBar);
    }
    // getResourceName gives the name in package:type/entry form, so the message identifies which
    // view the layout lacks. Failure surfaces as NullPointerException, so bind either returns a
    // complete binding or throws, and never returns null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
