/*
 * Binds an order card under a LinearLayout root that has three section layouts, six text views and
 * a nested product block. bind resolves the children by id in a fixed order. The product block is
 * found as a plain view and handed to LayoutLiveOrderProductBinding.bind, so callers reach its
 * children through productContainer. The binding is constructed only after every lookup succeeds,
 * and the first missing id aborts with a NullPointerException.
 */
package com.dx.show.databinding;

import app.resources.ResourceIds;
import app.resources.LayoutIds2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class LayoutLiveOrderCardBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final LinearLayout itemsLayout;

  @NonNull
  public final LinearLayout summaryLayout;

  /**
   * Holds a nested binding rather than a view. Its getRoot is the product view found inside this
   * card.
   */
  @NonNull
  public final LayoutLiveOrderProductBinding productContainer;

  @NonNull
  public final TextView priceText;

  @NonNull
  public final TextView quantityText;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView totalText;

  public LayoutLiveOrderCardBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout headerLayout, @NonNull LinearLayout itemsLayout,
      @NonNull LinearLayout summaryLayout, @NonNull LayoutLiveOrderProductBinding productContainer,
      @NonNull TextView titleText, @NonNull TextView subtitleText, @NonNull TextView priceText,
      @NonNull TextView quantityText, @NonNull TextView totalText, @NonNull TextView statusText) {
    this.rootView = rootView;
    this.headerLayout = headerLayout;
    this.itemsLayout = itemsLayout;
    this.summaryLayout = summaryLayout;
    this.productContainer = productContainer;
    this.priceText = priceText;
    this.quantityText = quantityText;
    this.statusText = statusText;
    this.subtitleText = subtitleText;
    this.titleText = titleText;
    this.totalText = totalText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutLiveOrderCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutLiveOrderCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout params for it, while attachToRoot false keeps
    // the root detached. When attaching is requested, addView does it and needs a non-null parent.
    View root = inflater.inflate(LayoutIds2.layout_live_order_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutLiveOrderCardBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = ResourceIds.order_header_layout;
      LinearLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = ResourceIds.order_items_layout;
      LinearLayout itemsLayout = ViewBindings.findChildViewById(rootView, id);
      if (itemsLayout == null) {
        break missingId;
      }

      id = ResourceIds.order_summary_layout;
      LinearLayout summaryLayout = ViewBindings.findChildViewById(rootView, id);
      if (summaryLayout == null) {
        break missingId;
      }

      id = ResourceIds.order_product;
      // Found as a plain View because its concrete type is checked by the nested bind, which casts
      // it to ConstraintLayout.
      View productContainer = ViewBindings.findChildViewById(rootView, id);
      if (productContainer == null) {
        break missingId;
      }
      // The nested bind searches only inside the product view and throws its own
      // NullPointerException naming its own missing child. That exception leaves this method
      // directly, so a missing product child is reported before later card lookups such as
      // order_title run.
      LayoutLiveOrderProductBinding binding_productContainer = LayoutLiveOrderProductBinding.bind(productContainer);

      id = ResourceIds.order_title;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ResourceIds.order_subtitle;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = ResourceIds.order_price;
      TextView priceText = ViewBindings.findChildViewById(rootView, id);
      if (priceText == null) {
        break missingId;
      }

      id = ResourceIds.order_quantity;
      TextView quantityText = ViewBindings.findChildViewById(rootView, id);
      if (quantityText == null) {
        break missingId;
      }

      id = ResourceIds.order_total;
      TextView totalText = ViewBindings.findChildViewById(rootView, id);
      if (totalText == null) {
        break missingId;
      }

      id = ResourceIds.order_status;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      // Passes the nested binding, not the raw product view. The cast to LinearLayout runs only
      // after all lookups pass.
      return new LayoutLiveOrderCardBinding((LinearLayout) rootView, headerLayout, itemsLayout,
          summaryLayout, binding_productContainer, titleText, subtitleText, priceText,
          quantityText, totalText, statusText);
    }
    // Names only the card-level id that failed. Failures inside the product block never reach this
    // line.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
