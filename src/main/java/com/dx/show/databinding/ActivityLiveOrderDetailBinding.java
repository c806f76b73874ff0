/*
 * Binds the live order detail screen: inflate builds the tree from
 * LayoutIds.activityLiveOrderDetail, and bind resolves nine views under a LinearLayout root, two
 * of which are roots of included layouts. For those two, bind finds the include's root view and
 * hands it to that layout's own binding class, storing the nested binding rather than the raw
 * view. The first view not found stops the process and is named in a NullPointerException.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ActivityLiveOrderDetailBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final EditText searchInput;

  /**
   * A nested binding for the included card layout; its inner views are reached through
   * cardBinding's own fields rather than through this class.
   */
  @NonNull
  public final LayoutLiveOrderCardBinding cardBinding;

  @NonNull
  public final LinearLayout bottomLayout;

  @NonNull
  public final NestedScrollView scrollView;

  /**
   * The same nested type that ActivityLiveOrderListBinding holds, found there under the same
   * ResourceIds.orderToolbar id.
   */
  @NonNull
  public final LayoutLiveOrderToolbarBinding toolbarBinding;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final TextView actionText;

  public ActivityLiveOrderDetailBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout headerLayout, @NonNull EditText searchInput,
      @NonNull LayoutLiveOrderCardBinding cardBinding, @NonNull LinearLayout bottomLayout,
      @NonNull NestedScrollView scrollView, @NonNull LayoutLiveOrderToolbarBinding toolbarBinding,
      @NonNull TextView titleText, @NonNull TextView statusText, @NonNull TextView actionText) {
    this.rootView = rootView;
    this.headerLayout = headerLayout;
    this.searchInput = searchInput;
    this.cardBinding = cardBinding;
    this.bottomLayout = bottomLayout;
    this.scrollView = scrollView;
    this.toolbarBinding = toolbarBinding;
    this.titleText = titleText;
    this.statusText = statusText;
    this.actionText = actionText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLiveOrderDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLiveOrderDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated detached, with parent used only for layout params. attachToParent true
    // adds it afterwards and needs parent to be non-null.
    View root = inflater.inflate(LayoutIds.activityLiveOrderDetail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLiveOrderDetailBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    missingId: {
      id = ResourceIds.orderHeaderLayout;
      LinearLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = ResourceIds.searchInput;
      EditText searchInput = ViewBindings.findChildViewById(rootView, id);
      if (searchInput == null) {
        break missingId;
      }

      // The include is first found as a plain View, so its absence is reported under
      // ResourceIds.orderCard before any nested binding is attempted.
      id = ResourceIds.orderCard;
      View cardBinding = ViewBindings.findChildViewById(rootView, id);
      if (cardBinding == null) {
        break missingId;
      }
      // LayoutLiveOrderCardBinding.bind runs at once, so it runs in the middle of this sequence,
      // after searchInput and before bottomLayout.
      LayoutLiveOrderCardBinding binding_cardBinding = LayoutLiveOrderCardBinding.bind(cardBinding);

      id = ResourceIds.orderBottomLayout;
      LinearLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = ResourceIds.scrollView;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = ResourceIds.orderToolbar;
      View toolbarBinding = ViewBindings.findChildViewById(rootView, id);
      if (toolbarBinding == null) {
        break missingId;
      }
      // The toolbar follows the same two steps as the card: a presence check under
      // ResourceIds.orderToolbar, then the nested bind on the found view.
      LayoutLiveOrderToolbarBinding binding_toolbarBinding = LayoutLiveOrderToolbarBinding.bind(toolbarBinding);

      id = ResourceIds.orderTitleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ResourceIds.orderStatusText;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = ResourceIds.actionText;
      TextView actionText = ViewBindings.findChildViewById(rootView, id);
      if (actionText == null) {
        break missingId;
      }

      // The holder receives the nested bindings, not the include views. The raw View locals serve
      // only for the null checks and the nested binds.
      return new ActivityLiveOrderDetailBinding((LinearLayout) rootView, headerLayout, searchInput,
          binding_cardBinding, bottomLayout, scrollView, binding_toolbarBinding, titleText,
          statusText, actionText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
