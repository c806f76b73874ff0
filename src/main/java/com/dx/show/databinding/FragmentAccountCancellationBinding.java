/*
 * Gives typed access to the fragment_account_cancellation layout: a LinearLayout root holding a
 * FrameLayout, an inner LinearLayout, a NestedScrollView and two TextViews. inflate creates the
 * tree, and bind looks up each child by id under the root. bind stops at the first absent child
 * with a NullPointerException that carries the id's resource name. The constructor runs no checks
 * of its own; it only copies bind's results into final fields.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentAccountCancellationBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final FrameLayout flHeader;

  /**
   * This is typed LinearLayout here, while the same content_container id is a FrameLayout in the
   * add-friend binding, so each binding's field type follows its own layout.
   */
  @NonNull
  public final LinearLayout contentContainer;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvConfirm;

  public FragmentAccountCancellationBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout flHeader, @NonNull LinearLayout contentContainer,
      @NonNull NestedScrollView scrollView, @NonNull TextView tvCancel,
      @NonNull TextView tvConfirm) {
    this.rootView = rootView;
    this.flHeader = flHeader;
    this.contentContainer = contentContainer;
    this.scrollView = scrollView;
    this.tvCancel = tvCancel;
    this.tvConfirm = tvConfirm;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAccountCancellationBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root gets no container-derived layout params and is returned
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAccountCancellationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutIds2.fragment_account_cancellation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAccountCancellationBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = ResourceIds.fl_header;
      FrameLayout flHeader = ViewBindings.findChildViewById(rootView, id);
      if (flHeader == null) {
        break missingId;
      }

      id = ResourceIds.content_container;
      LinearLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      // The lookup is generic, so a view under scroll_view that is not a NestedScrollView fails
      // with ClassCastException at this assignment rather than with the missing-view message.
      id = ResourceIds.scroll_view;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = ResourceIds.tv_cancel;
      TextView tvCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvCancel == null) {
        break missingId;
      }

      id = ResourceIds.tv_confirm;
      TextView tvConfirm = ViewBindings.findChildViewById(rootView, id);
      if (tvConfirm == null) {
        break missingId;
      }

      // Arguments map to constructor parameters by position, so their order here must match the
      // constructor's parameter list.
      return new FragmentAccountCancellationBinding((LinearLayout) rootView, flHeader,
          contentContainer, scrollView, tvCancel, tvConfirm);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
