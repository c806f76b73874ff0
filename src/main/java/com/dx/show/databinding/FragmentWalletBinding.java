/*
 * Holds typed references to the views of the fragment_wallet layout, so callers reach each view
 * through a field instead of a lookup. inflate builds the tree from LayoutIds2.fragment_wallet,
 * optionally appends it to a parent, and passes the root to bind. bind finds each required child
 * by id in a fixed order, then either builds the binding or throws a NullPointerException naming
 * the first id it could not find. Every field is final and set only in the constructor, so a
 * binding keeps pointing at the same views for its whole life. The views themselves stay mutable
 * and are shared with the live view tree.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dx.show.ui.widgets.EmbeddedRefreshLoadLayout;

/**
 * Implements ViewBinding so generic code can get the root through getRoot without knowing this
 * concrete class.
 */
public final class FragmentWalletBinding implements ViewBinding {
  /**
   * bind obtains the root by casting the view it is given rather than by looking it up, so the
   * layout's top-level element has to be a ConstraintLayout or bind throws ClassCastException.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final EditText searchInput;

  @NonNull
  public final ImageView iconLeft;

  @NonNull
  public final ImageView iconRight;

  @NonNull
  public final ImageView iconCenter;

  @NonNull
  public final ImageView iconMore;

  @NonNull
  public final LinearLayout layoutTop;

  @NonNull
  public final LinearLayout layoutMiddle;

  @NonNull
  public final FrameLayout frameOne;

  @NonNull
  public final LinearLayout layoutTwo;

  @NonNull
  public final FrameLayout frameTwo;

  @NonNull
  public final FrameLayout frameThree;

  @NonNull
  public final LinearLayout layoutThree;

  @NonNull
  public final LinearLayout layoutFour;

  /**
   * Typed as EmbeddedRefreshLoadLayout, so the element carrying refresh_layout has to be that
   * class or a subclass for the cast in bind to succeed.
   */
  @NonNull
  public final EmbeddedRefreshLoadLayout refreshLayout;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView valueText;

  @NonNull
  public final TextView labelText;

  @NonNull
  public final TextView hintText;

  @NonNull
  public final TextView detailText;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final TextView countText;

  @NonNull
  public final TextView balanceText;

  @NonNull
  public final TextView amountText;

  @NonNull
  public final TextView dateText;

  @NonNull
  public final TextView timeText;

  @NonNull
  public final TextView noteText;

  /**
   * The four divider fields are plain View, so bind takes whatever element carries each id without
   * casting it, and any view type will do.
   */
  @NonNull
  public final View dividerTop;

  @NonNull
  public final View dividerBottom;

  @NonNull
  public final View dividerLeft;

  @NonNull
  public final View dividerRight;

  /**
   * Stores each reference as given and checks nothing. The non-null promise on these fields comes
   * from bind, which calls this only after every lookup has succeeded, so code calling it directly
   * has to supply every view itself.
   */
  public FragmentWalletBinding(@NonNull ConstraintLayout rootView, @NonNull EditText searchInput,
      @NonNull ImageView iconLeft, @NonNull ImageView iconRight, @NonNull ImageView iconCenter,
      @NonNull ImageView iconMore, @NonNull LinearLayout layoutTop,
      @NonNull LinearLayout layoutMiddle, @NonNull FrameLayout frameOne,
      @NonNull LinearLayout layoutTwo, @NonNull FrameLayout frameTwo,
      @NonNull FrameLayout frameThree, @NonNull LinearLayout layoutThree,
      @NonNull LinearLayout layoutFour, @NonNull EmbeddedRefreshLoadLayout refreshLayout,
      @NonNull NestedScrollView scrollView, @NonNull TextView titleText,
      @NonNull TextView subtitleText, @NonNull TextView valueText, @NonNull TextView labelText,
      @NonNull TextView hintText, @NonNull TextView detailText, @NonNull TextView statusText,
      @NonNull TextView countText, @NonNull TextView balanceText, @NonNull TextView amountText,
      @NonNull TextView dateText, @NonNull TextView timeText, @NonNull TextView noteText,
      @NonNull View dividerTop, @NonNull View dividerBottom, @NonNull View dividerLeft,
      @NonNull View dividerRight) {
    this.rootView = rootView;
    this.searchInput = searchInput;
    this.iconLeft = iconLeft;
    this.iconRight = iconRight;
    this.iconCenter = iconCenter;
    this.iconMore = iconMore;
    this.layoutTop = layoutTop;
    this.layoutMiddle = layoutMiddle;
    this.frameOne = frameOne;
    this.layoutTwo = layoutTwo;
    this.frameTwo = frameTwo;
    this.frameThree = frameThree;
    this.layoutThree = layoutThree;
    this.layoutFour = layoutFour;
    this.refreshLayout = refreshLayout;
    this.scrollView = scrollView;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.valueText = valueText;
    this.labelText = labelText;
    this.hintText = hintText;
    this.detailText = detailText;
    this.statusText = statusText;
    this.countText = countText;
    this.balanceText = balanceText;
    this.amountText = amountText;
    this.dateText = dateText;
    this.timeText = timeText;
    this.noteText = noteText;
    this.dividerTop = dividerTop;
    this.dividerBottom = dividerBottom;
    this.dividerLeft = dividerLeft;
    this.dividerRight = dividerRight;
  }

  /**
   * Returns the rootView field itself, narrowed to ConstraintLayout so callers need no cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root's layout_ attributes get no container to build LayoutParams from, and
   * the view is not attached anywhere; the caller has to add getRoot() to a container itself.
   */
  @NonNull
  public static FragmentWalletBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentWalletBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the inflater can build LayoutParams for the root. attachToRoot stays
    // false so the call returns the layout's own root rather than the parent, which is what bind
    // needs, and so that this method decides about attaching.
    View root = inflater.inflate(LayoutIds2.fragment_wallet, parent, false);
    // Precondition: a true attachToParent needs a non-null parent, because parent is dereferenced
    // here without a check. addView appends the root after any children the parent already has.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after attaching, so if a view is missing the exception is thrown with the root
    // already added to parent.
    return bind(root);
  }

  /**
   * Works on any tree that is already inflated, including one inflated elsewhere. It searches
   * beneath rootView for each id and returns only when every one of them was found.
   */
  @NonNull
  public static FragmentWalletBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that, after a break, it still holds the id whose
    // lookup failed.
    int id;
    // Each failed lookup breaks out of this labeled block, which skips the constructor call and
    // falls through to the exception after it. The block therefore ends either by returning or by
    // breaking.
    missingId: {
      // Each step writes id before its lookup, so the order of the steps decides which id is
      // reported when several are absent. For example, if both icon_left and title_text are
      // missing, the search stops at icon_left and the message names it.
      id = ResourceIds.search_input;
      EditText searchInput = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (searchInput == null) {
        break missingId;
      }

      id = ResourceIds.icon_left;
      ImageView iconLeft = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (iconLeft == null) {
        break missingId;
      }

      id = ResourceIds.icon_right;
      ImageView iconRight = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (iconRight == null) {
        break missingId;
      }

      id = ResourceIds.icon_center;
      ImageView iconCenter = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (iconCenter == null) {
        break missingId;
      }

      id = ResourceIds.icon_more;
      ImageView iconMore = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (iconMore == null) {
        break missingId;
      }

      id = ResourceIds.layout_top;
      LinearLayout layoutTop = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (layoutTop == null) {
        break missingId;
      }

      id = ResourceIds.layout_middle;
      LinearLayout layoutMiddle = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (layoutMiddle == null) {
        break missingId;
      }

      id = ResourceIds.frame_one;
      FrameLayout frameOne = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (frameOne == null) {
        break missingId;
      }

      id = ResourceIds.layout_two;
      LinearLayout layoutTwo = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (layoutTwo == null) {
        break missingId;
      }

      id = ResourceIds.frame_two;
      FrameLayout frameTwo = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (frameTwo == null) {
        break missingId;
      }

      id = ResourceIds.frame_three;
      FrameLayout frameThree = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (frameThree == null) {
        break missingId;
      }

      id = ResourceIds.layout_three;
      LinearLayout layoutThree = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (layoutThree == null) {
        break missingId;
      }

      id = ResourceIds.layout_four;
      LinearLayout layoutFour = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (layoutFour == null) {
        break missingId;
      }

      id = ResourceIds.refresh_layout;
      EmbeddedRefreshLoadLayout refreshLayout = (EmbeddedRefreshLoadLayout) ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = ResourceIds.scroll_view;
      NestedScrollView scrollView = (NestedScrollView) ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = ResourceIds.title_text;
      TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ResourceIds.subtitle_text;
      TextView subtitleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = ResourceIds.value_text;
      TextView valueText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (valueText == null) {
        break missingId;
      }

      id = ResourceIds.label_text;
      TextView labelText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (labelText == null) {
        break missingId;
      }

      id = ResourceIds.hint_text;
      TextView hintText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      id = ResourceIds.detail_text;
      TextView detailText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (detailText == null) {
        break missingId;
      }

      id = ResourceIds.status_text;
      TextView statusText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = ResourceIds.count_text;
      TextView countText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (countText == null) {
        break missingId;
      }

      id = ResourceIds.balance_text;
      TextView balanceText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (balanceText == null) {
        break missingId;
      }

      id = ResourceIds.amount_text;
      TextView amountText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (amountText == null) {
        break missingId;
      }

      id = ResourceIds.date_text;
      TextView dateText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (dateText == null) {
        break missingId;
      }

      id = ResourceIds.time_text;
      TextView timeText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (timeText == null) {
        break missingId;
      }

      id = ResourceIds.note_text;
      TextView noteText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (noteText == null) {
        break missingId;
      }

      id = ResourceIds.divider_top;
      View dividerTop = ViewBindings.findChildViewById(rootView, id);
      if (dividerTop == null) {
        break missingId;
      }

      id = ResourceIds.divider_bottom;
      View dividerBottom = ViewBindings.findChildViewById(rootView, id);
      if (dividerBottom == null) {
        break missingId;
      }

      id = ResourceIds.divider_left;
      View dividerLeft = ViewBindings.findChildViewById(rootView, id);
      if (dividerLeft == null) {
        break missingId;
      }

      id = ResourceIds.divider_right;
      View dividerRight = ViewBindings.findChildViewById(rootView, id);
      if (dividerRight == null) {
        break missingId;
      }

      // Reached only when every lookup returned non-null. A root of another type throws
      // ClassCastException here instead of the missing-view message.
      return new FragmentWalletBinding((ConstraintLayout) rootView, searchInput, iconLeft,
          iconRight, iconCenter, iconMore, layoutTop, layoutMiddle, frameOne, layoutTwo, frameTwo,
          frameThree, layoutThree, layoutFour, refreshLayout, scrollView, titleText, subtitleText,
          valueText, labelText, hintText, detailText, statusText, countText, balanceText,
          amountText, dateText, timeText, noteText, dividerTop, dividerBottom, dividerLeft,
          dividerRight);
    }
    // getResourceName turns the numeric id into its package:type/entry name so the message is
    // readable. The local may share the block label's name because Java keeps labels and variables
    // in separate namespaces.
    String missingId = rootView.getResources().getResourceName(id);
    // Nothing here catches this, so it propagates unchanged out of bind and out of both inflate
    // overloads.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
