/*
 * Binds the chat container layout, whose root is a HomePagerGestureLayout: inflate builds the tree
 * from the layout resource and bind resolves twenty-one descendants in a fixed order. These are
 * four icons, four host frames, three constraint panels, a toolbar container, title and subtitle
 * texts, three badge views, three dividers and a ViewPager2. The root fills two fields, rootView
 * and pagerGestureLayout, so both refer to the same view. A missing descendant aborts binding with
 * a NullPointerException naming its id.
 */
package com.dx.show.databinding;

import app.resources.ResourceIds;
import app.resources.LayoutIds;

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
import androidx.viewpager2.widget.ViewPager2;

import com.dx.show.ui.widgets.HomePagerGestureLayout;
import com.dx.show.ui.widgets.MessageBadgeView;

public final class FragmentChatContainerBinding implements ViewBinding {
  @NonNull
  public final HomePagerGestureLayout rootView;

  @NonNull
  public final ImageView addIcon;

  @NonNull
  public final ImageView menuIcon;

  @NonNull
  public final ImageView searchIcon;

  @NonNull
  public final ImageView scanIcon;

  @NonNull
  public final FrameLayout firstHost;

  @NonNull
  public final ConstraintLayout firstPanel;

  @NonNull
  public final ConstraintLayout secondPanel;

  /**
   * Bound through the loading_layout id, which other bindings read as a LinearLayout; here it must
   * be a FrameLayout.
   */
  @NonNull
  public final FrameLayout fourthHost;

  @NonNull
  public final FrameLayout thirdHost;

  /**
   * The same object as rootView; bind sets it by casting the root, not by an id lookup.
   */
  @NonNull
  public final HomePagerGestureLayout pagerGestureLayout;

  @NonNull
  public final FrameLayout fifthHost;

  @NonNull
  public final LinearLayout toolbarContainer;

  @NonNull
  public final ConstraintLayout headerPanel;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final MessageBadgeView firstBadge;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final MessageBadgeView secondBadge;

  @NonNull
  public final MessageBadgeView thirdBadge;

  @NonNull
  public final View firstDivider;

  @NonNull
  public final View secondDivider;

  @NonNull
  public final View thirdDivider;

  @NonNull
  public final ViewPager2 pager;

  public FragmentChatContainerBinding(@NonNull HomePagerGestureLayout rootView,
      @NonNull ImageView addIcon, @NonNull ImageView menuIcon, @NonNull ImageView searchIcon,
      @NonNull ImageView scanIcon, @NonNull FrameLayout firstHost,
      @NonNull ConstraintLayout firstPanel, @NonNull ConstraintLayout secondPanel,
      @NonNull FrameLayout fourthHost, @NonNull FrameLayout thirdHost,
      @NonNull HomePagerGestureLayout pagerGestureLayout, @NonNull FrameLayout fifthHost,
      @NonNull LinearLayout toolbarContainer, @NonNull ConstraintLayout headerPanel,
      @NonNull TextView titleText, @NonNull MessageBadgeView firstBadge,
      @NonNull TextView subtitleText, @NonNull MessageBadgeView secondBadge,
      @NonNull MessageBadgeView thirdBadge, @NonNull View firstDivider,
      @NonNull View secondDivider, @NonNull View thirdDivider, @NonNull ViewPager2 pager) {
    this.rootView = rootView;
    this.addIcon = addIcon;
    this.menuIcon = menuIcon;
    this.searchIcon = searchIcon;
    this.scanIcon = scanIcon;
    this.firstHost = firstHost;
    this.firstPanel = firstPanel;
    this.secondPanel = secondPanel;
    this.fourthHost = fourthHost;
    this.thirdHost = thirdHost;
    this.pagerGestureLayout = pagerGestureLayout;
    this.fifthHost = fifthHost;
    this.toolbarContainer = toolbarContainer;
    this.headerPanel = headerPanel;
    this.titleText = titleText;
    this.firstBadge = firstBadge;
    this.subtitleText = subtitleText;
    this.secondBadge = secondBadge;
    this.thirdBadge = thirdBadge;
    this.firstDivider = firstDivider;
    this.secondDivider = secondDivider;
    this.thirdDivider = thirdDivider;
    this.pager = pager;
  }

  @Override
  @NonNull
  public HomePagerGestureLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentChatContainerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentChatContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the parent supply layout params without adding
    // the view; attachment is done only by addView, so parent must be non-null when attachToParent
    // is true.
    View root = inflater.inflate(LayoutIds.fragment_chat_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentChatContainerBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing id is reported.
    int id;
    // A failed lookup breaks out of this block with id still holding the id just tried, so the
    // error path names exactly the first absent view; reaching the return means all twenty-one
    // lookups succeeded.
    missingId: {
      id = ResourceIds.add_icon;
      // The lookup's generic result is cast on assignment, so a view of another type under this id
      // throws ClassCastException instead of reaching the null check; this holds for every lookup
      // below.
      ImageView addIcon = ViewBindings.findChildViewById(rootView, id);
      if (addIcon == null) {
        break missingId;
      }

      id = ResourceIds.menu_icon;
      ImageView menuIcon = ViewBindings.findChildViewById(rootView, id);
      if (menuIcon == null) {
        break missingId;
      }

      id = ResourceIds.search_icon;
      ImageView searchIcon = ViewBindings.findChildViewById(rootView, id);
      if (searchIcon == null) {
        break missingId;
      }

      id = ResourceIds.scan_icon;
      ImageView scanIcon = ViewBindings.findChildViewById(rootView, id);
      if (scanIcon == null) {
        break missingId;
      }

      id = ResourceIds.first_host;
      FrameLayout firstHost = ViewBindings.findChildViewById(rootView, id);
      if (firstHost == null) {
        break missingId;
      }

      id = ResourceIds.first_panel;
      ConstraintLayout firstPanel = ViewBindings.findChildViewById(rootView, id);
      if (firstPanel == null) {
        break missingId;
      }

      id = ResourceIds.second_panel;
      ConstraintLayout secondPanel = ViewBindings.findChildViewById(rootView, id);
      if (secondPanel == null) {
        break missingId;
      }

      // The fourth host is looked up before the third host, and through the loading_layout id
      // rather than a host id.
      id = ResourceIds.loading_layout;
      FrameLayout fourthHost = ViewBindings.findChildViewById(rootView, id);
      if (fourthHost == null) {
        break missingId;
      }

      id = ResourceIds.third_host;
      FrameLayout thirdHost = ViewBindings.findChildViewById(rootView, id);
      if (thirdHost == null) {
        break missingId;
      }

      // The root is cast in the middle of the lookups because id lookups search only descendants;
      // a root of another type throws ClassCastException here, before the remaining lookups run.
      HomePagerGestureLayout pagerGestureLayout = (HomePagerGestureLayout) rootView;

      id = ResourceIds.fifth_host;
      FrameLayout fifthHost = ViewBindings.findChildViewById(rootView, id);
      if (fifthHost == null) {
        break missingId;
      }

      id = ResourceIds.toolbar_container;
      LinearLayout toolbarContainer = ViewBindings.findChildViewById(rootView, id);
      if (toolbarContainer == null) {
        break missingId;
      }

      id = ResourceIds.header_panel;
      ConstraintLayout headerPanel = ViewBindings.findChildViewById(rootView, id);
      if (headerPanel == null) {
        break missingId;
      }

      // Title and subtitle use the chat_title_text and chat_subtitle_text ids, which are distinct
      // from the title_text and subtitle_text ids that the change-phone binding reads.
      id = ResourceIds.chat_title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ResourceIds.first_badge;
      MessageBadgeView firstBadge = ViewBindings.findChildViewById(rootView, id);
      if (firstBadge == null) {
        break missingId;
      }

      id = ResourceIds.chat_subtitle_text;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = ResourceIds.second_badge;
      MessageBadgeView secondBadge = ViewBindings.findChildViewById(rootView, id);
      if (secondBadge == null) {
        break missingId;
      }

      id = ResourceIds.third_badge;
      MessageBadgeView thirdBadge = ViewBindings.findChildViewById(rootView, id);
      if (thirdBadge == null) {
        break missingId;
      }

      id = ResourceIds.first_divider;
      View firstDivider = ViewBindings.findChildViewById(rootView, id);
      if (firstDivider == null) {
        break missingId;
      }

      id = ResourceIds.second_divider;
      View secondDivider = ViewBindings.findChildViewById(rootView, id);
      if (secondDivider == null) {
        break missingId;
      }

      id = ResourceIds.third_divider;
      View thirdDivider = ViewBindings.findChildViewById(rootView, id);
      if (thirdDivider == null) {
        break missingId;
      }

      // The ViewPager2 is looked up last, so its absence is reported only when all twenty earlier
      // views exist.
      id = ResourceIds.view_pager;
      ViewPager2 pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      // The root is passed both as rootView and as pagerGestureLayout, so getRoot and the
      // pagerGestureLayout field return one object.
      return new FragmentChatContainerBinding((HomePagerGestureLayout) rootView, addIcon, menuIcon,
          searchIcon, scanIcon, firstHost, firstPanel, secondPanel, fourthHost, thirdHost,
          pagerGestureLayout, fifthHost, toolbarContainer, headerPanel, titleText, firstBadge,
          subtitleText, secondBadge, thirdBadge, firstDivider, secondDivider, thirdDivider, pager);
    }
    // The full resource name shows which of the twenty-one ids stopped the binding.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
