/*
 * Gives typed access to the month picker dialog, whose LinearLayout root holds an arrow icon, a
 * calendar container, separate day and month RecyclerViews, three text views and a divider. Both
 * inflate overloads end in bind, which looks up the eight children by ID in a fixed order. The
 * first missing one stops the lookups and is named in the exception. Otherwise all eight views go
 * into the constructor. No adapter, layout manager or listener is set here; callers set those up
 * on the returned views.
 */
package com.dx.show.databinding;

import app.resources.ResourceIds;
import app.resources.LayoutIds2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class DialogMonthPickerBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ImageView arrowIcon;

  @NonNull
  public final FrameLayout calendarContainer;

  /**
   * dayList and monthList are separate RecyclerView instances, and each needs its own adapter from
   * the caller.
   */
  @NonNull
  public final RecyclerView dayList;

  @NonNull
  public final RecyclerView monthList;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView confirmText;

  @NonNull
  public final TextView clearText;

  @NonNull
  public final View divider;

  /**
   * Takes all eight views exactly as passed and does no checking of its own; bind does the null
   * checks before calling it.
   */
  public DialogMonthPickerBinding(@NonNull LinearLayout rootView, @NonNull ImageView arrowIcon,
      @NonNull FrameLayout calendarContainer, @NonNull RecyclerView dayList,
      @NonNull RecyclerView monthList, @NonNull TextView titleText, @NonNull TextView confirmText,
      @NonNull TextView clearText, @NonNull View divider) {
    this.rootView = rootView;
    this.arrowIcon = arrowIcon;
    this.calendarContainer = calendarContainer;
    this.dayList = dayList;
    this.monthList = monthList;
    this.titleText = titleText;
    this.confirmText = confirmText;
    this.clearText = clearText;
    this.divider = divider;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogMonthPickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogMonthPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps root as the picker's own layout root even when a parent is supplied; attaching
    // happens only in the next step.
    View root = inflater.inflate(LayoutIds2.dialog_month_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogMonthPickerBinding bind(@NonNull View rootView) {
    // id tracks the lookup in progress, so the message after the block names the view that was
    // missing.
    int id;
    missingId: {
      id = ResourceIds.arrow_icon;
      ImageView arrowIcon = ViewBindings.findChildViewById(rootView, id);
      if (arrowIcon == null) {
        break missingId;
      }

      id = ResourceIds.calendar_container;
      FrameLayout calendarContainer = ViewBindings.findChildViewById(rootView, id);
      if (calendarContainer == null) {
        break missingId;
      }

      id = ResourceIds.day_list;
      RecyclerView dayList = ViewBindings.findChildViewById(rootView, id);
      if (dayList == null) {
        break missingId;
      }

      id = ResourceIds.month_list;
      RecyclerView monthList = ViewBindings.findChildViewById(rootView, id);
      if (monthList == null) {
        break missingId;
      }

      // titleText is read from month_title_text, so the error for it names that ID, not
      // title_text.
      id = ResourceIds.month_title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ResourceIds.confirm_text;
      TextView confirmText = ViewBindings.findChildViewById(rootView, id);
      if (confirmText == null) {
        break missingId;
      }

      id = ResourceIds.clear_text;
      TextView clearText = ViewBindings.findChildViewById(rootView, id);
      if (clearText == null) {
        break missingId;
      }

      // Looked up as a plain View, so any widget carrying the divider ID satisfies this check.
      id = ResourceIds.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout; any other root type throws
      // ClassCastException at this point.
      return new DialogMonthPickerBinding((LinearLayout) rootView, arrowIcon, calendarContainer,
          dayList, monthList, titleText, confirmText, clearText, divider);
    }
    // Reached only after a break, so id is the first ID in lookup order that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
