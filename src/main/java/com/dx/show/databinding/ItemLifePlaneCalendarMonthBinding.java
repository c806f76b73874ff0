/*
 * Wraps the calendar month item layout, a LinearLayout root with two nested LinearLayouts and a
 * title TextView, each reachable as a final field. inflate produces the tree, and bind resolves
 * the three children by id and raises an error naming the first one not found.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemLifePlaneCalendarMonthBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final LinearLayout firstLayout;

  /**
   * Filled from the calendar_month_second_layout id, not from an id that carries the field's own
   * name.
   */
  @NonNull
  public final LinearLayout layoutMonthHeader;

  @NonNull
  public final TextView titleText;

  public ItemLifePlaneCalendarMonthBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout firstLayout, @NonNull LinearLayout layoutMonthHeader,
      @NonNull TextView titleText) {
    this.rootView = rootView;
    this.firstLayout = firstLayout;
    this.layoutMonthHeader = layoutMonthHeader;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLifePlaneCalendarMonthBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLifePlaneCalendarMonthBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating detached and then calling addView keeps the return value as the inflated root
    // rather than parent, which bind needs to look up children and to cast.
    View root = inflater.inflate(LayoutIds2.item_life_plane_calendar_month, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLifePlaneCalendarMonthBinding bind(@NonNull View rootView) {
    int id;
    // Breaking out of this block skips the constructor, so the code after the block runs only when
    // a lookup returned null.
    missingId: {
      id = ResourceIds.calendar_month_first_layout;
      LinearLayout firstLayout = ViewBindings.findChildViewById(rootView, id);
      if (firstLayout == null) {
        break missingId;
      }

      id = ResourceIds.calendar_month_second_layout;
      LinearLayout layoutMonthHeader = ViewBindings.findChildViewById(rootView, id);
      if (layoutMonthHeader == null) {
        break missingId;
      }

      id = ResourceIds.calendar_month_title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      return new ItemLifePlaneCalendarMonthBinding((LinearLayout) rootView, firstLayout,
          layoutMonthHeader, titleText);
    }
    // getResourceName gives the full package:type/entry form of the id that was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
