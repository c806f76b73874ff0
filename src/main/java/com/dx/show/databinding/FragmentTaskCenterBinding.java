/*
 * Binds the task center fragment layout to typed view references. inflate builds the view tree
 * from the layout resource without attaching it, adds the root to the parent only on request, and
 * then hands the root to bind. bind finds each required child by resource id, wraps the two nested
 * loading views in their own binding classes, and passes everything to the constructor, which only
 * stores them. Apart from those final view references the object holds no state. If any required
 * child is absent, binding stops with a NullPointerException that names that resource.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dx.show.ui.widgets.DefaultEmptyStateView;

/**
 * Every field is set once in the constructor and never reassigned, so one instance stays tied to
 * the single view tree it was built from.
 */
public final class FragmentTaskCenterBinding implements ViewBinding {
  /**
   * bind casts the view it is given to ConstraintLayout, so a layout whose root element has
   * another type fails in bind with a ClassCastException.
   */
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final TextView titleText;

  /**
   * Filled from the checkInLayout id, not an id with this field's name.
   */
  @NonNull
  public final ConstraintLayout layoutCheckInCard;

  /**
   * Nested binding built over the view with the checkInLoading id, which gives typed access to
   * that included layout's own children.
   */
  @NonNull
  public final LayoutTaskCheckInRewardsLoadingBinding checkInLoading;

  /**
   * Filled from the checkInList id.
   */
  @NonNull
  public final RecyclerView rvCheckInRewards;

  @NonNull
  public final ConstraintLayout bottomLayout;

  @NonNull
  public final View divider;

  /**
   * Filled from the emptyState id.
   */
  @NonNull
  public final DefaultEmptyStateView layoutTaskCenterError;

  @NonNull
  public final ImageView closeIcon;

  @NonNull
  public final ImageView coinIcon;

  @NonNull
  public final ConstraintLayout contentLayout;

  /**
   * Filled from the dailyTasksLayout id.
   */
  @NonNull
  public final ConstraintLayout layoutDailyTasksCard;

  /**
   * Filled from the dailyTasksList id.
   */
  @NonNull
  public final RecyclerView rvDailyTasks;

  @NonNull
  public final ConstraintLayout footerLayout;

  /**
   * Filled from the headerLayout id.
   */
  @NonNull
  public final ConstraintLayout layoutHeader;

  @NonNull
  public final ConstraintLayout listLayout;

  @NonNull
  public final ConstraintLayout dailyTasksContentLayout;

  /**
   * Nested binding over the view with the dailyTasksLoading id, built the same way as
   * checkInLoading.
   */
  @NonNull
  public final LayoutTaskDailyTasksLoadingBinding dailyTasksLoading;

  /**
   * Filled from the giftIcon id, not an id called layoutBack.
   */
  @NonNull
  public final ImageView layoutBack;

  /**
   * Filled from the progressLayout id.
   */
  @NonNull
  public final ConstraintLayout layoutTotalBadge;

  @NonNull
  public final ConstraintLayout rewardsLayout;

  @NonNull
  public final NestedScrollView scrollView;

  /**
   * Each statText field reads the id of the same name, except statText2 and statText3, which fill
   * btnCheckIn and tvRecord, so the class has no statText2 or statText3 field.
   */
  @NonNull
  public final TextView statText1;

  @NonNull
  public final TextView statText10;

  @NonNull
  public final TextView statText11;

  @NonNull
  public final TextView statText12;

  @NonNull
  public final TextView statText13;

  @NonNull
  public final TextView statText14;

  /**
   * Filled from the statText2 id.
   */
  @NonNull
  public final TextView btnCheckIn;

  /**
   * Filled from the statText3 id.
   */
  @NonNull
  public final TextView tvRecord;

  @NonNull
  public final TextView statText4;

  @NonNull
  public final TextView statText5;

  @NonNull
  public final TextView statText6;

  @NonNull
  public final TextView statText7;

  @NonNull
  public final TextView statText8;

  @NonNull
  public final TextView statText9;

  /**
   * Only stores its arguments and runs no lookups or checks, so a caller other than bind must pass
   * views from the matching layout. The parameters follow bind's lookup order, not field order.
   * Many neighbouring parameters share a type, ConstraintLayout or TextView, so swapping two of
   * them still compiles and silently binds the wrong view.
   */
  public FragmentTaskCenterBinding(@NonNull ConstraintLayout rootView, @NonNull TextView titleText,
      @NonNull ImageView coinIcon, @NonNull ImageView layoutBack, @NonNull ImageView closeIcon,
      @NonNull ConstraintLayout contentLayout, @NonNull ConstraintLayout layoutCheckInCard,
      @NonNull ConstraintLayout rewardsLayout, @NonNull LayoutTaskCheckInRewardsLoadingBinding checkInLoading,
      @NonNull ConstraintLayout layoutDailyTasksCard, @NonNull ConstraintLayout dailyTasksContentLayout,
      @NonNull LayoutTaskDailyTasksLoadingBinding dailyTasksLoading, @NonNull ConstraintLayout layoutTotalBadge,
      @NonNull ConstraintLayout bottomLayout, @NonNull DefaultEmptyStateView layoutTaskCenterError,
      @NonNull ConstraintLayout layoutHeader, @NonNull ConstraintLayout footerLayout,
      @NonNull ConstraintLayout listLayout, @NonNull RecyclerView rvCheckInRewards,
      @NonNull RecyclerView rvDailyTasks, @NonNull NestedScrollView scrollView,
      @NonNull TextView statText1, @NonNull TextView btnCheckIn, @NonNull TextView tvRecord,
      @NonNull TextView statText4, @NonNull TextView statText5, @NonNull TextView statText6,
      @NonNull TextView statText7, @NonNull TextView statText8, @NonNull TextView statText9,
      @NonNull TextView statText10, @NonNull TextView statText11, @NonNull TextView statText12,
      @NonNull TextView statText13, @NonNull TextView statText14, @NonNull View divider) {
    this.root = rootView;
    this.titleText = titleText;
    this.layoutCheckInCard = layoutCheckInCard;
    this.checkInLoading = checkInLoading;
    this.rvCheckInRewards = rvCheckInRewards;
    this.bottomLayout = bottomLayout;
    this.divider = divider;
    this.layoutTaskCenterError = layoutTaskCenterError;
    this.closeIcon = closeIcon;
    this.coinIcon = coinIcon;
    this.contentLayout = contentLayout;
    this.layoutDailyTasksCard = layoutDailyTasksCard;
    this.rvDailyTasks = rvDailyTasks;
    this.footerLayout = footerLayout;
    this.layoutHeader = layoutHeader;
    this.listLayout = listLayout;
    this.dailyTasksContentLayout = dailyTasksContentLayout;
    this.dailyTasksLoading = dailyTasksLoading;
    this.layoutBack = layoutBack;
    this.layoutTotalBadge = layoutTotalBadge;
    this.rewardsLayout = rewardsLayout;
    this.scrollView = scrollView;
    this.statText1 = statText1;
    this.statText10 = statText10;
    this.statText11 = statText11;
    this.statText12 = statText12;
    this.statText13 = statText13;
    this.statText14 = statText14;
    this.btnCheckIn = btnCheckIn;
    this.tvRecord = tvRecord;
    this.statText4 = statText4;
    this.statText5 = statText5;
    this.statText6 = statText6;
    this.statText7 = statText7;
    this.statText8 = statText8;
    this.statText9 = statText9;
  }

  /**
   * Returns the same root instance on every call, which meets the ViewBinding contract a fragment
   * uses to get its content view.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  /**
   * Inflates with no parent, so the root's layout attributes are not turned into layout params for
   * any container, and the caller attaches the view itself.
   */
  @NonNull
  public static FragmentTaskCenterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTaskCenterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes the parent with attachToRoot false, so the inflater can still build layout params for
    // the root from the parent, while adding the view stays under this method's control. With
    // attachToParent true, parent must be non-null because addView is called on it.
    View root = inflater.inflate(LayoutIds.fragment_task_center, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView, but its lookups search only below the inflated root, so views
    // elsewhere in the parent are never matched.
    return bind(root);
  }

  @NonNull
  public static FragmentTaskCenterBinding bind(@NonNull View rootView) {
    // Looks up every child view in order; the first missing one is reported by its resource name.
    int id;
    // Every null result breaks out of this labelled block while id still holds the id that failed.
    // A complete lookup returns from inside the block, so the code after it runs only on a miss.
    // For example, if statText5 is absent, every earlier lookup succeeds, id is left at
    // ResourceIds.statText5, and the thrown message names that resource.
    missingId: {
      id = ResourceIds.titleText;
      // findChildViewById's generic result is cast to the declared type on assignment. A view that
      // carries the right id but has another class fails here with a ClassCastException and is not
      // reported as missing.
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ResourceIds.coinIcon;
      ImageView coinIcon = ViewBindings.findChildViewById(rootView, id);
      if (coinIcon == null) {
        break missingId;
      }

      id = ResourceIds.giftIcon;
      ImageView layoutBack = ViewBindings.findChildViewById(rootView, id);
      if (layoutBack == null) {
        break missingId;
      }

      id = ResourceIds.closeIcon;
      ImageView closeIcon = ViewBindings.findChildViewById(rootView, id);
      if (closeIcon == null) {
        break missingId;
      }

      id = ResourceIds.contentLayout;
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = ResourceIds.checkInLayout;
      ConstraintLayout layoutCheckInCard = ViewBindings.findChildViewById(rootView, id);
      if (layoutCheckInCard == null) {
        break missingId;
      }

      id = ResourceIds.rewardsLayout;
      ConstraintLayout rewardsLayout = ViewBindings.findChildViewById(rootView, id);
      if (rewardsLayout == null) {
        break missingId;
      }

      id = ResourceIds.checkInLoading;
      // Fetched as a plain View because only the nested binding needs its concrete contents, and
      // it is wrapped right after the null check.
      View checkInLoadingView = ViewBindings.findChildViewById(rootView, id);
      if (checkInLoadingView == null) {
        break missingId;
      }
      // The nested binding is created before the later lookups run, so it already exists when a
      // later child turns out to be missing, and the exception then discards it.
      LayoutTaskCheckInRewardsLoadingBinding checkInLoading =
          LayoutTaskCheckInRewardsLoadingBinding.bind(checkInLoadingView);

      id = ResourceIds.dailyTasksLayout;
      ConstraintLayout layoutDailyTasksCard = ViewBindings.findChildViewById(rootView, id);
      if (layoutDailyTasksCard == null) {
        break missingId;
      }

      id = ResourceIds.dailyTasksContentLayout;
      ConstraintLayout dailyTasksContentLayout = ViewBindings.findChildViewById(rootView, id);
      if (dailyTasksContentLayout == null) {
        break missingId;
      }

      id = ResourceIds.dailyTasksLoading;
      // Handled like checkInLoading: checked for null first and then wrapped in its own binding.
      View dailyTasksLoadingView = ViewBindings.findChildViewById(rootView, id);
      if (dailyTasksLoadingView == null) {
        break missingId;
      }
      LayoutTaskDailyTasksLoadingBinding dailyTasksLoading =
          LayoutTaskDailyTasksLoadingBinding.bind(dailyTasksLoadingView);

      id = ResourceIds.progressLayout;
      ConstraintLayout layoutTotalBadge = ViewBindings.findChildViewById(rootView, id);
      if (layoutTotalBadge == null) {
        break missingId;
      }

      id = ResourceIds.bottomLayout;
      ConstraintLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = ResourceIds.emptyState;
      // The lookup's declared type is DefaultEmptyStateView, so the view with the emptyState id
      // must be that widget or a subclass, or the cast fails.
      DefaultEmptyStateView layoutTaskCenterError = ViewBindings.findChildViewById(rootView, id);
      if (layoutTaskCenterError == null) {
        break missingId;
      }

      id = ResourceIds.headerLayout;
      ConstraintLayout layoutHeader = ViewBindings.findChildViewById(rootView, id);
      if (layoutHeader == null) {
        break missingId;
      }

      id = ResourceIds.footerLayout;
      ConstraintLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }

      id = ResourceIds.listLayout;
      ConstraintLayout listLayout = ViewBindings.findChildViewById(rootView, id);
      if (listLayout == null) {
        break missingId;
      }

      id = ResourceIds.checkInList;
      RecyclerView rvCheckInRewards = ViewBindings.findChildViewById(rootView, id);
      if (rvCheckInRewards == null) {
        break missingId;
      }

      id = ResourceIds.dailyTasksList;
      RecyclerView rvDailyTasks = ViewBindings.findChildViewById(rootView, id);
      if (rvDailyTasks == null) {
        break missingId;
      }

      id = ResourceIds.scrollView;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = ResourceIds.statText1;
      TextView statText1 = ViewBindings.findChildViewById(rootView, id);
      if (statText1 == null) {
        break missingId;
      }

      id = ResourceIds.statText2;
      // The btnCheckIn variable takes the statText2 id, and the constructor call below passes it
      // in the position of the btnCheckIn parameter.
      TextView btnCheckIn = ViewBindings.findChildViewById(rootView, id);
      if (btnCheckIn == null) {
        break missingId;
      }

      id = ResourceIds.statText3;
      TextView tvRecord = ViewBindings.findChildViewById(rootView, id);
      if (tvRecord == null) {
        break missingId;
      }

      id = ResourceIds.statText4;
      TextView statText4 = ViewBindings.findChildViewById(rootView, id);
      if (statText4 == null) {
        break missingId;
      }

      id = ResourceIds.statText5;
      TextView statText5 = ViewBindings.findChildViewById(rootView, id);
      if (statText5 == null) {
        break missingId;
      }

      id = ResourceIds.statText6;
      TextView statText6 = ViewBindings.findChildViewById(rootView, id);
      if (statText6 == null) {
        break missingId;
      }

      id = ResourceIds.statText7;
      TextView statText7 = ViewBindings.findChildViewById(rootView, id);
      if (statText7 == null) {
        break missingId;
      }

      id = ResourceIds.statText8;
      TextView statText8 = ViewBindings.findChildViewById(rootView, id);
      if (statText8 == null) {
        break missingId;
      }

      id = ResourceIds.statText9;
      TextView statText9 = ViewBindings.findChildViewById(rootView, id);
      if (statText9 == null) {
        break missingId;
      }

      id = ResourceIds.statText10;
      TextView statText10 = ViewBindings.findChildViewById(rootView, id);
      if (statText10 == null) {
        break missingId;
      }

      id = ResourceIds.statText11;
      TextView statText11 = ViewBindings.findChildViewById(rootView, id);
      if (statText11 == null) {
        break missingId;
      }

      id = ResourceIds.statText12;
      TextView statText12 = ViewBindings.findChildViewById(rootView, id);
      if (statText12 == null) {
        break missingId;
      }

      id = ResourceIds.statText13;
      TextView statText13 = ViewBindings.findChildViewById(rootView, id);
      if (statText13 == null) {
        break missingId;
      }

      id = ResourceIds.statText14;
      TextView statText14 = ViewBindings.findChildViewById(rootView, id);
      if (statText14 == null) {
        break missingId;
      }

      id = ResourceIds.divider;
      // Typed as plain View, so any widget class with the divider id is accepted without a cast
      // error.
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      // Reached only after every lookup above has found its view. The root cast happens here,
      // after all children were found, so a missing child is reported before a wrong root type
      // would be.
      return new FragmentTaskCenterBinding((ConstraintLayout) rootView, titleText, coinIcon,
          layoutBack, closeIcon, contentLayout, layoutCheckInCard, rewardsLayout, checkInLoading,
          layoutDailyTasksCard, dailyTasksContentLayout, dailyTasksLoading, layoutTotalBadge,
          bottomLayout, layoutTaskCenterError, layoutHeader, footerLayout, listLayout, rvCheckInRewards,
          rvDailyTasks, scrollView, statText1, btnCheckIn, tvRecord, statText4, statText5,
          statText6, statText7, statText8, statText9, statText10, statText11, statText12,
          statText13, statText14, divider);
    }
    // getResourceName gives the id in package:type/entry form, so the message shows the missing
    // view's entry name, such as statText5, instead of a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws NullPointerException even though nothing was dereferenced, so a caller that wants to
    // handle a layout mismatch has to catch that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
