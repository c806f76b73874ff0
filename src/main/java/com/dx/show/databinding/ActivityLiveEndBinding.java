/*
 * Binds the end-of-live screen: inflate builds the tree from LayoutIds.activityLiveEnd, and bind
 * resolves twenty-one child views under a LinearLayout root before building the holder. The holder
 * exposes twenty-three views, because rootView and statsLayout are both the root itself, taken by
 * cast rather than by lookup. Lookups run in field order and stop at the first absent view, whose
 * resource name goes into a NullPointerException.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dx.show.ui.widgets.AvatarView;

public final class ActivityLiveEndBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ImageButton closeButton;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final LinearLayout footerLayout;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final LinearLayout actionLayout;

  @NonNull
  public final AvatarView avatarView;

  @NonNull
  public final LinearLayout infoLayout;

  /**
   * Always the same object as rootView when built by bind, which fills it from the cast root
   * rather than from a child lookup.
   */
  @NonNull
  public final LinearLayout statsLayout;

  @NonNull
  public final LinearLayout detailsLayout;

  @NonNull
  public final Guideline startGuideline;

  @NonNull
  public final Guideline endGuideline;

  @NonNull
  public final ConstraintLayout contentContainer;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final TextView timeText;

  @NonNull
  public final TextView priceText;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final TextView countText;

  @NonNull
  public final TextView dateText;

  @NonNull
  public final TextView amountText;

  @NonNull
  public final TextView noteText;

  @NonNull
  public final LinearLayout bottomLayout;

  /**
   * Arguments are stored in parameter order with no checks. A caller other than bind supplies
   * rootView and statsLayout separately, and nothing here ties them to the same view.
   */
  public ActivityLiveEndBinding(@NonNull LinearLayout rootView, @NonNull ImageButton closeButton,
      @NonNull TextView titleText, @NonNull LinearLayout headerLayout,
      @NonNull LinearLayout footerLayout, @NonNull LinearLayout contentLayout,
      @NonNull LinearLayout actionLayout, @NonNull AvatarView avatarView,
      @NonNull LinearLayout infoLayout, @NonNull LinearLayout statsLayout,
      @NonNull LinearLayout detailsLayout, @NonNull Guideline startGuideline,
      @NonNull Guideline endGuideline, @NonNull ConstraintLayout contentContainer,
      @NonNull TextView nameText, @NonNull TextView timeText, @NonNull TextView priceText,
      @NonNull TextView statusText, @NonNull TextView countText, @NonNull TextView dateText,
      @NonNull TextView amountText, @NonNull TextView noteText,
      @NonNull LinearLayout bottomLayout) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.titleText = titleText;
    this.headerLayout = headerLayout;
    this.footerLayout = footerLayout;
    this.contentLayout = contentLayout;
    this.actionLayout = actionLayout;
    this.avatarView = avatarView;
    this.infoLayout = infoLayout;
    this.statsLayout = statsLayout;
    this.detailsLayout = detailsLayout;
    this.startGuideline = startGuideline;
    this.endGuideline = endGuideline;
    this.contentContainer = contentContainer;
    this.nameText = nameText;
    this.timeText = timeText;
    this.priceText = priceText;
    this.statusText = statusText;
    this.countText = countText;
    this.dateText = dateText;
    this.amountText = amountText;
    this.noteText = noteText;
    this.bottomLayout = bottomLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for a standalone root with no parent, which is never attached.
   */
  @NonNull
  public static ActivityLiveEndBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLiveEndBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params during inflation. Attaching is done separately and only
    // when attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(LayoutIds.activityLiveEnd, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLiveEndBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    // Each step sets id before its lookup, so on a break id names exactly the view that was not
    // found, and the views after it are never searched.
    missingId: {
      id = ResourceIds.closeButton;
      // findChildViewById searches the descendants of rootView, so it would not match the root
      // itself. statsLayout is therefore taken from the cast root below.
      ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = ResourceIds.liveEndTitleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ResourceIds.liveEndHeaderLayout;
      LinearLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = ResourceIds.footerLayout;
      LinearLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }

      id = ResourceIds.contentLayout;
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = ResourceIds.actionLayout;
      LinearLayout actionLayout = ViewBindings.findChildViewById(rootView, id);
      if (actionLayout == null) {
        break missingId;
      }

      // findChildViewById's result is typed by this assignment, so a view with this id but a class
      // other than AvatarView fails here with ClassCastException.
      id = ResourceIds.avatarView;
      AvatarView avatarView = ViewBindings.findChildViewById(rootView, id);
      if (avatarView == null) {
        break missingId;
      }

      id = ResourceIds.infoLayout;
      LinearLayout infoLayout = ViewBindings.findChildViewById(rootView, id);
      if (infoLayout == null) {
        break missingId;
      }

      // The cast sits between the infoLayout and detailsLayout lookups. A root that is not a
      // LinearLayout therefore throws ClassCastException only after the first eight views are
      // found; if an earlier view is missing, the missing-view error comes first.
      LinearLayout rootLayout = (LinearLayout) rootView;

      id = ResourceIds.detailsLayout;
      LinearLayout detailsLayout = ViewBindings.findChildViewById(rootView, id);
      if (detailsLayout == null) {
        break missingId;
      }

      id = ResourceIds.startGuideline;
      Guideline startGuideline = ViewBindings.findChildViewById(rootView, id);
      if (startGuideline == null) {
        break missingId;
      }

      id = ResourceIds.endGuideline;
      Guideline endGuideline = ViewBindings.findChildViewById(rootView, id);
      if (endGuideline == null) {
        break missingId;
      }

      id = ResourceIds.contentContainer;
      ConstraintLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      // Example: with every view up to contentContainer present but nameText absent, twelve
      // lookups succeed and id equals ResourceIds.nameText at the break. The message then reads
      // the prefix followed by that resource's package:type/entry name.
      id = ResourceIds.nameText;
      TextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = ResourceIds.timeText;
      TextView timeText = ViewBindings.findChildViewById(rootView, id);
      if (timeText == null) {
        break missingId;
      }

      id = ResourceIds.priceText;
      TextView priceText = ViewBindings.findChildViewById(rootView, id);
      if (priceText == null) {
        break missingId;
      }

      // statusText is found under ResourceIds.liveEndStatusText, while the order detail binding
      // finds its statusText under ResourceIds.orderStatusText. The field names match but the ids
      // do not.
      id = ResourceIds.liveEndStatusText;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = ResourceIds.countText;
      TextView countText = ViewBindings.findChildViewById(rootView, id);
      if (countText == null) {
        break missingId;
      }

      id = ResourceIds.dateText;
      TextView dateText = ViewBindings.findChildViewById(rootView, id);
      if (dateText == null) {
        break missingId;
      }

      id = ResourceIds.amountText;
      TextView amountText = ViewBindings.findChildViewById(rootView, id);
      if (amountText == null) {
        break missingId;
      }

      id = ResourceIds.noteText;
      TextView noteText = ViewBindings.findChildViewById(rootView, id);
      if (noteText == null) {
        break missingId;
      }

      id = ResourceIds.liveEndBottomLayout;
      LinearLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      // rootLayout is passed twice, first as rootView and again in the statsLayout slot, so the
      // holder's tenth field is the root.
      return new ActivityLiveEndBinding(rootLayout, closeButton, titleText, headerLayout,
          footerLayout, contentLayout, actionLayout, avatarView, infoLayout, rootLayout,
          detailsLayout, startGuideline, endGuideline, contentContainer, nameText, timeText,
          priceText, statusText, countText, dateText, amountText, noteText, bottomLayout);
    }
    // This line is reached only through a break, so id is always the last one assigned, and
    // getResourceName turns it into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
