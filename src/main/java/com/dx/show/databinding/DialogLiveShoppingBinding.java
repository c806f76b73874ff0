/*
 * Gives typed access to the views of the live shopping dialog: a FrameLayout root, a content
 * frame, an empty-state view, a bottom bar and a product RecyclerView. It also holds a nested
 * binding for the product-detail section. As with the other bindings, both inflate overloads
 * inflate the layout and then call bind. bind resolves each child by ID in order, and it hands the
 * product-detail view to LayoutLiveProductDetailBinding.bind instead of storing the raw view. A
 * missing view stops the lookups and raises an error naming its resource ID.
 */
package com.dx.show.databinding;

import app.resources.ResourceIds;
import app.resources.LayoutIds2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dx.show.ui.widgets.DefaultEmptyStateView;

public final class DialogLiveShoppingBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final FrameLayout contentFrame;

  /**
   * This holds a binding object, not a view, so the product-detail children are reached through
   * productDetail's own fields.
   */
  @NonNull
  public final LayoutLiveProductDetailBinding productDetail;

  @NonNull
  public final DefaultEmptyStateView emptyState;

  @NonNull
  public final LinearLayout bottomBar;

  @NonNull
  public final RecyclerView productList;

  public DialogLiveShoppingBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout contentFrame, @NonNull LayoutLiveProductDetailBinding productDetail,
      @NonNull DefaultEmptyStateView emptyState, @NonNull LinearLayout bottomBar,
      @NonNull RecyclerView productList) {
    this.rootView = rootView;
    this.contentFrame = contentFrame;
    this.productDetail = productDetail;
    this.emptyState = emptyState;
    this.bottomBar = bottomBar;
    this.productList = productList;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogLiveShoppingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLiveShoppingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view as this layout's root, because with true the inflater
    // would return the parent. Attachment happens only in the addView call below.
    View root = inflater.inflate(LayoutIds2.dialog_live_shopping, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLiveShoppingBinding bind(@NonNull View rootView) {
    // id always holds the ID of the lookup in progress, which is what the error after the block
    // reports.
    int id;
    missingId: {
      id = ResourceIds.content_frame;
      FrameLayout contentFrame = ViewBindings.findChildViewById(rootView, id);
      if (contentFrame == null) {
        break missingId;
      }

      id = ResourceIds.product_detail;
      // Fetched as a plain View because only the nested binding's bind needs its concrete type.
      View productDetail = ViewBindings.findChildViewById(rootView, id);
      if (productDetail == null) {
        break missingId;
      }
      // The nested bind runs before empty_state, bottom_bar and product_list are looked up. So
      // anything it raises comes before any later view of this layout is checked.
      LayoutLiveProductDetailBinding binding_productDetail =
          LayoutLiveProductDetailBinding.bind(productDetail);

      id = ResourceIds.empty_state;
      DefaultEmptyStateView emptyState = ViewBindings.findChildViewById(rootView, id);
      if (emptyState == null) {
        break missingId;
      }

      id = ResourceIds.bottom_bar;
      LinearLayout bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = ResourceIds.product_list;
      RecyclerView productList = ViewBindings.findChildViewById(rootView, id);
      if (productList == null) {
        break missingId;
      }

      // The cast requires the layout root to be a FrameLayout; otherwise a ClassCastException is
      // thrown instead of the missing-view error.
      return new DialogLiveShoppingBinding((FrameLayout) rootView, contentFrame,
          binding_productDetail, emptyState, bottomBar, productList);
    }
    // Reached only through a break, so id here is the first ID in lookup order that had no
    // matching view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
