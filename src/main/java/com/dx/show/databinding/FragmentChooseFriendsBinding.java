/*
 * Binds the choose-friends layout under a ConstraintLayout root: inflate builds the tree from the
 * layout resource and passes it to bind, which resolves twelve required descendants in order and
 * returns a binding only when all are present. They are a MotionLayout, four LinearLayout
 * containers, a search bar, two RecyclerViews, a side bar, two TextViews and a divider. The first
 * missing id ends the lookup and is reported through a NullPointerException carrying its resource
 * name.
 */
package com.dx.show.databinding;

import app.resources.ResourceIds;
import app.resources.LayoutIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dx.show.ui.widgets.SideBarView;
import com.dx.show.ui.widgets.StartAlignedSearchBar;

public final class FragmentChooseFriendsBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout emptyContainer;

  @NonNull
  public final MotionLayout motionRoot;

  @NonNull
  public final LinearLayout listContainer;

  @NonNull
  public final LinearLayout headerContainer;

  @NonNull
  public final StartAlignedSearchBar searchBar;

  @NonNull
  public final LinearLayout footerContainer;

  @NonNull
  public final RecyclerView friendsList;

  @NonNull
  public final RecyclerView selectedList;

  @NonNull
  public final SideBarView sideBar;

  @NonNull
  public final TextView letterOverlay;

  @NonNull
  public final TextView countText;

  @NonNull
  public final View footerDivider;

  public FragmentChooseFriendsBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout emptyContainer, @NonNull MotionLayout motionRoot,
      @NonNull LinearLayout listContainer, @NonNull LinearLayout headerContainer,
      @NonNull StartAlignedSearchBar searchBar, @NonNull LinearLayout footerContainer,
      @NonNull RecyclerView friendsList, @NonNull RecyclerView selectedList,
      @NonNull SideBarView sideBar, @NonNull TextView letterOverlay,
      @NonNull TextView countText, @NonNull View footerDivider) {
    this.rootView = rootView;
    this.emptyContainer = emptyContainer;
    this.motionRoot = motionRoot;
    this.listContainer = listContainer;
    this.headerContainer = headerContainer;
    this.searchBar = searchBar;
    this.footerContainer = footerContainer;
    this.friendsList = friendsList;
    this.selectedList = selectedList;
    this.sideBar = sideBar;
    this.letterOverlay = letterOverlay;
    this.countText = countText;
    this.footerDivider = footerDivider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentChooseFriendsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentChooseFriendsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the parent create layout params without adding
    // the view; adding is left to addView, so parent must be non-null when attachToParent is true.
    View root = inflater.inflate(LayoutIds.fragment_choose_friends, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentChooseFriendsBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing id is reported.
    int id;
    // Each failed lookup breaks out of this block while id still holds the id just tried, so the
    // error path reports the first absent view even if later ones are also missing.
    missingId: {
      // The empty container uses the same empty_layout id that the blocked-users binding reads as
      // a LinearLayout, while the change-phone binding reads it as a FrameLayout.
      id = ResourceIds.empty_layout;
      LinearLayout emptyContainer = ViewBindings.findChildViewById(rootView, id);
      if (emptyContainer == null) {
        break missingId;
      }

      id = ResourceIds.motion_root;
      MotionLayout motionRoot = ViewBindings.findChildViewById(rootView, id);
      if (motionRoot == null) {
        break missingId;
      }

      // The list container is bound through the loading_layout id, so a layout that renames that
      // id breaks this lookup and the other bindings that share it.
      id = ResourceIds.loading_layout;
      LinearLayout listContainer = ViewBindings.findChildViewById(rootView, id);
      if (listContainer == null) {
        break missingId;
      }

      id = ResourceIds.header_container;
      LinearLayout headerContainer = ViewBindings.findChildViewById(rootView, id);
      if (headerContainer == null) {
        break missingId;
      }

      id = ResourceIds.search_bar;
      // The generic lookup is cast on assignment, so a view under this id that is not a
      // StartAlignedSearchBar throws ClassCastException rather than failing the null check; the
      // same applies to the SideBarView lookup below.
      StartAlignedSearchBar searchBar = ViewBindings.findChildViewById(rootView, id);
      if (searchBar == null) {
        break missingId;
      }

      id = ResourceIds.footer_container;
      LinearLayout footerContainer = ViewBindings.findChildViewById(rootView, id);
      if (footerContainer == null) {
        break missingId;
      }

      id = ResourceIds.friends_list;
      RecyclerView friendsList = ViewBindings.findChildViewById(rootView, id);
      if (friendsList == null) {
        break missingId;
      }

      id = ResourceIds.selected_list;
      RecyclerView selectedList = ViewBindings.findChildViewById(rootView, id);
      if (selectedList == null) {
        break missingId;
      }

      id = ResourceIds.side_bar;
      SideBarView sideBar = ViewBindings.findChildViewById(rootView, id);
      if (sideBar == null) {
        break missingId;
      }

      id = ResourceIds.letter_overlay;
      TextView letterOverlay = ViewBindings.findChildViewById(rootView, id);
      if (letterOverlay == null) {
        break missingId;
      }

      id = ResourceIds.count_text;
      TextView countText = ViewBindings.findChildViewById(rootView, id);
      if (countText == null) {
        break missingId;
      }

      id = ResourceIds.footer_divider;
      View footerDivider = ViewBindings.findChildViewById(rootView, id);
      if (footerDivider == null) {
        break missingId;
      }

      // The root is cast rather than looked up, since lookups search only descendants; a root that
      // is not a ConstraintLayout throws ClassCastException here, after all twelve lookups have
      // passed.
      return new FragmentChooseFriendsBinding((ConstraintLayout) rootView, emptyContainer,
          motionRoot, listContainer, headerContainer, searchBar, footerContainer, friendsList,
          selectedList, sideBar, letterOverlay, countText, footerDivider);
    }
    // The full resource name identifies which of the twelve ids was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
