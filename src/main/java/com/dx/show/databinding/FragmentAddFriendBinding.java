/*
 * Gives typed access to the 25 child views of the fragment_add_friend layout under a
 * ConstraintLayout root. The children are image views, frame, constraint and linear layouts, a
 * search bar and an empty-state view from com.dx.show.ui.widgets, a RecyclerView, a
 * NestedScrollView and text views. inflate creates the tree and passes the root to bind, which
 * resolves each child by id in the order the fields are declared. bind stops with a
 * NullPointerException naming the first absent id. When every lookup succeeds, the constructor
 * stores the views by position in final fields and does no checking itself.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dx.show.ui.widgets.DefaultEmptyStateView;
import com.dx.show.ui.widgets.StartAlignedSearchBar;

public final class FragmentAddFriendBinding implements ViewBinding {
  /**
   * bind casts its argument to ConstraintLayout for this field, unlike the other bindings here,
   * whose roots are LinearLayout.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView iv_scan;

  @NonNull
  public final ImageView ivSearch;

  @NonNull
  public final ImageView ivContacts;

  @NonNull
  public final ImageView ivContactsArrow;

  @NonNull
  public final ImageView ivQrCode;

  @NonNull
  public final ImageView ivQrCodeArrow;

  @NonNull
  public final FrameLayout flHeader;

  /**
   * This is a FrameLayout in this layout, though the same content_container id is a LinearLayout
   * in the account-cancellation and chat-settings bindings; the field type has to follow this
   * layout's XML.
   */
  @NonNull
  public final FrameLayout contentContainer;

  @NonNull
  public final ConstraintLayout clContacts;

  @NonNull
  public final ConstraintLayout clQrCode;

  /**
   * Typed as the app's own StartAlignedSearchBar, so the layout must declare that class or a
   * subclass of it under search_bar.
   */
  @NonNull
  public final StartAlignedSearchBar searchBar;

  @NonNull
  public final LinearLayout llSearch;

  @NonNull
  public final ConstraintLayout clSearchResult;

  /**
   * Like searchBar, this is typed as a widget class from com.dx.show.ui.widgets rather than as a
   * framework view.
   */
  @NonNull
  public final DefaultEmptyStateView emptyStateView;

  /**
   * Exposed as found; this binding sets no adapter or layout manager on it.
   */
  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final TextView tvContacts;

  @NonNull
  public final TextView tvContactsDesc;

  @NonNull
  public final TextView tvQrCode;

  @NonNull
  public final TextView tvQrCodeDesc;

  @NonNull
  public final TextView tvSearchResult;

  @NonNull
  public final TextView tvScan;

  @NonNull
  public final TextView tvScanDesc;

  @NonNull
  public final TextView tvTitle;

  /**
   * Takes 26 arguments in field order. Several share a type (seven ImageViews, eight TextViews),
   * so a swapped pair still compiles and binds the wrong views.
   */
  public FragmentAddFriendBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivBack,
      @NonNull ImageView iv_scan, @NonNull ImageView ivSearch, @NonNull ImageView ivContacts,
      @NonNull ImageView ivContactsArrow, @NonNull ImageView ivQrCode,
      @NonNull ImageView ivQrCodeArrow, @NonNull FrameLayout flHeader,
      @NonNull FrameLayout contentContainer, @NonNull ConstraintLayout clContacts,
      @NonNull ConstraintLayout clQrCode, @NonNull StartAlignedSearchBar searchBar,
      @NonNull LinearLayout llSearch, @NonNull ConstraintLayout clSearchResult,
      @NonNull DefaultEmptyStateView emptyStateView, @NonNull RecyclerView recyclerView,
      @NonNull NestedScrollView scrollView, @NonNull TextView tvContacts,
      @NonNull TextView tvContactsDesc, @NonNull TextView tvQrCode, @NonNull TextView tvQrCodeDesc,
      @NonNull TextView tvSearchResult, @NonNull TextView tvScan, @NonNull TextView tvScanDesc,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.iv_scan = iv_scan;
    this.ivSearch = ivSearch;
    this.ivContacts = ivContacts;
    this.ivContactsArrow = ivContactsArrow;
    this.ivQrCode = ivQrCode;
    this.ivQrCodeArrow = ivQrCodeArrow;
    this.flHeader = flHeader;
    this.contentContainer = contentContainer;
    this.clContacts = clContacts;
    this.clQrCode = clQrCode;
    this.searchBar = searchBar;
    this.llSearch = llSearch;
    this.clSearchResult = clSearchResult;
    this.emptyStateView = emptyStateView;
    this.recyclerView = recyclerView;
    this.scrollView = scrollView;
    this.tvContacts = tvContacts;
    this.tvContactsDesc = tvContactsDesc;
    this.tvQrCode = tvQrCode;
    this.tvQrCodeDesc = tvQrCodeDesc;
    this.tvSearchResult = tvSearchResult;
    this.tvScan = tvScan;
    this.tvScanDesc = tvScanDesc;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAddFriendBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAddFriendBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the inflater returns the layout's ConstraintLayout itself, with
    // layout params taken from parent if one is given; bind's cast would fail if it were handed
    // parent instead.
    View root = inflater.inflate(LayoutIds2.fragment_add_friend, parent, false);
    // parent must be non-null whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAddFriendBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // Each step stores the constant in id first and only then searches, which keeps id correct for
    // the message after any break; reordering those two lines would report the wrong view.
    missingId: {
      id = ResourceIds.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = ResourceIds.iv_scan;
      ImageView iv_scan = ViewBindings.findChildViewById(rootView, id);
      if (iv_scan == null) {
        break missingId;
      }

      id = ResourceIds.iv_search;
      ImageView ivSearch = ViewBindings.findChildViewById(rootView, id);
      if (ivSearch == null) {
        break missingId;
      }

      id = ResourceIds.iv_contacts;
      ImageView ivContacts = ViewBindings.findChildViewById(rootView, id);
      if (ivContacts == null) {
        break missingId;
      }

      id = ResourceIds.iv_contacts_arrow;
      ImageView ivContactsArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivContactsArrow == null) {
        break missingId;
      }

      id = ResourceIds.iv_qr_code;
      ImageView ivQrCode = ViewBindings.findChildViewById(rootView, id);
      if (ivQrCode == null) {
        break missingId;
      }

      id = ResourceIds.iv_qr_code_arrow;
      ImageView ivQrCodeArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivQrCodeArrow == null) {
        break missingId;
      }

      id = ResourceIds.fl_header;
      FrameLayout flHeader = ViewBindings.findChildViewById(rootView, id);
      if (flHeader == null) {
        break missingId;
      }

      id = ResourceIds.content_container;
      // The generic lookup returns whatever view carries content_container; a view of another
      // class there throws ClassCastException on this assignment instead of reaching the
      // missing-view path.
      FrameLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = ResourceIds.cl_contacts;
      ConstraintLayout clContacts = ViewBindings.findChildViewById(rootView, id);
      if (clContacts == null) {
        break missingId;
      }

      id = ResourceIds.cl_qr_code;
      ConstraintLayout clQrCode = ViewBindings.findChildViewById(rootView, id);
      if (clQrCode == null) {
        break missingId;
      }

      id = ResourceIds.search_bar;
      // For a custom widget type the assignment succeeds only if the inflated view is an instance
      // of StartAlignedSearchBar; otherwise the same ClassCastException applies.
      StartAlignedSearchBar searchBar = ViewBindings.findChildViewById(rootView, id);
      if (searchBar == null) {
        break missingId;
      }

      id = ResourceIds.ll_search;
      LinearLayout llSearch = ViewBindings.findChildViewById(rootView, id);
      if (llSearch == null) {
        break missingId;
      }

      id = ResourceIds.cl_search_result;
      ConstraintLayout clSearchResult = ViewBindings.findChildViewById(rootView, id);
      if (clSearchResult == null) {
        break missingId;
      }

      id = ResourceIds.empty_state_view;
      DefaultEmptyStateView emptyStateView = ViewBindings.findChildViewById(rootView, id);
      if (emptyStateView == null) {
        break missingId;
      }

      id = ResourceIds.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = ResourceIds.scroll_view;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = ResourceIds.tv_contacts;
      TextView tvContacts = ViewBindings.findChildViewById(rootView, id);
      if (tvContacts == null) {
        break missingId;
      }

      id = ResourceIds.tv_contacts_desc;
      TextView tvContactsDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvContactsDesc == null) {
        break missingId;
      }

      id = ResourceIds.tv_qr_code;
      TextView tvQrCode = ViewBindings.findChildViewById(rootView, id);
      if (tvQrCode == null) {
        break missingId;
      }

      id = ResourceIds.tv_qr_code_desc;
      TextView tvQrCodeDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvQrCodeDesc == null) {
        break missingId;
      }

      id = ResourceIds.tv_search_result;
      TextView tvSearchResult = ViewBindings.findChildViewById(rootView, id);
      if (tvSearchResult == null) {
        break missingId;
      }

      id = ResourceIds.tv_scan;
      TextView tvScan = ViewBindings.findChildViewById(rootView, id);
      if (tvScan == null) {
        break missingId;
      }

      id = ResourceIds.tv_scan_desc;
      TextView tvScanDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvScanDesc == null) {
        break missingId;
      }

      // tv_title is checked last, so when several views are absent the error names the earliest in
      // this order; for example, it names iv_back if both iv_back and tv_title are missing.
      id = ResourceIds.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // This runs only after all 25 lookups return non-null, and the argument order must mirror
      // the constructor's parameter list exactly.
      return new FragmentAddFriendBinding((ConstraintLayout) rootView, ivBack, iv_scan, ivSearch,
          ivContacts, ivContactsArrow, ivQrCode, ivQrCodeArrow, flHeader, contentContainer,
          clContacts, clQrCode, searchBar, llSearch, clSearchResult, emptyStateView, recyclerView,
          scrollView, tvContacts, tvContactsDesc, tvQrCode, tvQrCodeDesc, tvSearchResult, tvScan,
          tvScanDesc, tvTitle);
    }
    // getResourceName expands id into its package:type/entry form, such as the iv_scan entry when
    // that lookup broke out, to give a readable message.
    String missingId = rootView.getResources().getResourceName(id);
    // NullPointerException is unchecked, so callers that inflate this layout see the failure as a
    // crash unless they catch it.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
