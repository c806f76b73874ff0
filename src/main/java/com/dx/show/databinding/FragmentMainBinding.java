/*
 * Produces a binding for fragment_main, either by inflating the layout or by wrapping an existing
 * root, then resolves the pager, the bottom navigation and six tab views one id at a time. bind
 * walks a labelled block: a missing view breaks out with id still set to it, and the code after
 * the block reports that id.
 */
package com.dx.show.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.dx.show.R;

/**
 * Binding of MainFragment: the pager of the main tabs and the bottom navigation over it.
 */
public final class FragmentMainBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;
  @NonNull
  public final ViewPager2 mainPager;
  @NonNull
  public final LinearLayout mainBottomNavigation;
  @NonNull
  public final TextView tabHome;
  @NonNull
  public final TextView tabVideo;
  @NonNull
  public final TextView tabPublish;
  @NonNull
  public final TextView tabMessage;
  @NonNull
  public final TextView tabMessageBadge;
  @NonNull
  public final TextView tabMine;
  /**
   * Private: bind is the only caller, and it reaches this constructor only when all eight lookups
   * returned non-null.
   */
  private FragmentMainBinding(@NonNull FrameLayout rootView, @NonNull ViewPager2 mainPager, @NonNull LinearLayout mainBottomNavigation, @NonNull TextView tabHome, @NonNull TextView tabVideo, @NonNull TextView tabPublish, @NonNull TextView tabMessage, @NonNull TextView tabMessageBadge, @NonNull TextView tabMine) {
    this.rootView = rootView;
    this.mainPager = mainPager;
    this.mainBottomNavigation = mainBottomNavigation;
    this.tabHome = tabHome;
    this.tabVideo = tabVideo;
    this.tabPublish = tabPublish;
    this.tabMessage = tabMessage;
    this.tabMessageBadge = tabMessageBadge;
    this.tabMine = tabMine;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed even when attaching, so the returned view is the inflated layout's own top
    // view and not parent.
    View root = inflater.inflate(R.layout.fragment_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMainBinding bind(@NonNull View rootView) {
    // Holds the id being looked up. After a break it is still that id, which is the one the
    // message below names.
    int id;
    missingId: {
      id = R.id.main_pager;
      // The result is cast to the local's type at this assignment, so a view of another class
      // under main_pager throws ClassCastException before any later lookup.
      ViewPager2 mainPager = ViewBindings.findChildViewById(rootView, id);
      if (mainPager == null) {
        break missingId;
      }

      id = R.id.main_bottom_navigation;
      LinearLayout mainBottomNavigation = ViewBindings.findChildViewById(rootView, id);
      if (mainBottomNavigation == null) {
        break missingId;
      }

      id = R.id.main_tab_home;
      TextView tabHome = ViewBindings.findChildViewById(rootView, id);
      if (tabHome == null) {
        break missingId;
      }

      id = R.id.main_tab_video;
      TextView tabVideo = ViewBindings.findChildViewById(rootView, id);
      if (tabVideo == null) {
        break missingId;
      }

      id = R.id.main_tab_publish;
      TextView tabPublish = ViewBindings.findChildViewById(rootView, id);
      if (tabPublish == null) {
        break missingId;
      }

      id = R.id.main_tab_message;
      TextView tabMessage = ViewBindings.findChildViewById(rootView, id);
      if (tabMessage == null) {
        break missingId;
      }

      id = R.id.main_tab_message_badge;
      TextView tabMessageBadge = ViewBindings.findChildViewById(rootView, id);
      if (tabMessageBadge == null) {
        break missingId;
      }

      id = R.id.main_tab_mine;
      TextView tabMine = ViewBindings.findChildViewById(rootView, id);
      if (tabMine == null) {
        break missingId;
      }

      // Reached only if no break happened. The root is cast to FrameLayout here, so a wrong root
      // class fails only after all children were found.
      return new FragmentMainBinding((FrameLayout) rootView, mainPager, mainBottomNavigation, tabHome, tabVideo, tabPublish, tabMessage, tabMessageBadge, tabMine);
    }
    // Example: if main_tab_message_badge is absent, id was last set to that value and the first
    // six lookups succeeded. main_tab_mine is never tried, and the message ends with the badge's
    // full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
