/*
 * Binds the group-notice layout. bind finds, in order, a LinearLayout from header_container, a
 * LinearLayout from content_container, a RecyclerView from notice_list and a TextView from
 * empty_text. It then casts the root to ConstraintLayout and returns the binding. The inflate
 * overloads inflate the layout and delegate to bind. The first missing ID ends the lookups and is
 * named in a NullPointerException.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentGroupNoticeBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final TextView emptyText;

  @NonNull
  public final LinearLayout headerLayout;

  /**
   * Only the reference is stored; bind sets no adapter or layout manager on it.
   */
  @NonNull
  public final RecyclerView noticeList;

  /**
   * headerLayout and contentLayout are adjacent LinearLayout parameters, so swapping them in bind
   * would compile and bind each to the other's view.
   */
  public FragmentGroupNoticeBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout headerLayout, @NonNull LinearLayout contentLayout,
      @NonNull RecyclerView noticeList, @NonNull TextView emptyText) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.emptyText = emptyText;
    this.headerLayout = headerLayout;
    this.noticeList = noticeList;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGroupNoticeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The layout is inflated unattached and then added with addView, so attachToParent true needs a
   * non-null parent.
   */
  @NonNull
  public static FragmentGroupNoticeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutIds2.fragment_group_notice, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * id holds the ID being searched. If notice_list is missing, the first two lookups succeed and
   * id is notice_list when the break exits the block.
   */
  @NonNull
  public static FragmentGroupNoticeBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = ResourceIds.header_container;
      LinearLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = ResourceIds.content_container;
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = ResourceIds.notice_list;
      RecyclerView noticeList = ViewBindings.findChildViewById(rootView, id);
      if (noticeList == null) {
        break missingId;
      }

      id = ResourceIds.empty_text;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root element is not a ConstraintLayout.
      return new FragmentGroupNoticeBinding((ConstraintLayout) rootView, headerLayout,
          contentLayout, noticeList, emptyText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
