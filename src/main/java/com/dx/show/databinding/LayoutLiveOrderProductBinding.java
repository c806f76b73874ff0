/*
 * Binds a product row under a ConstraintLayout root that has a thumbnail, a details layout and
 * three text views. It is used on its own through inflate and also as the order card's nested
 * productContainer, where the card passes in a view it has already found. bind looks up the five
 * children in order and throws a NullPointerException naming the first one that is missing.
 */
package com.dx.show.databinding;

import app.resources.ResourceIds;
import app.resources.LayoutIds2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class LayoutLiveOrderProductBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout detailsLayout;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final TextView quantityText;

  @NonNull
  public final TextView unitPriceText;

  @NonNull
  public final ImageView thumbnailImage;

  /**
   * The parameter order (thumbnail, details, name, unit price, quantity) differs from the field
   * order and must match bind. The three TextView arguments share a type, so swapping them would
   * still compile.
   */
  public LayoutLiveOrderProductBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView thumbnailImage, @NonNull LinearLayout detailsLayout,
      @NonNull TextView nameText, @NonNull TextView unitPriceText, @NonNull TextView quantityText) {
    this.rootView = rootView;
    this.detailsLayout = detailsLayout;
    this.nameText = nameText;
    this.quantityText = quantityText;
    this.unitPriceText = unitPriceText;
    this.thumbnailImage = thumbnailImage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutLiveOrderProductBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutLiveOrderProductBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutIds2.layout_live_order_product, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutLiveOrderProductBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = ResourceIds.product_thumbnail;
      ImageView thumbnailImage = ViewBindings.findChildViewById(rootView, id);
      if (thumbnailImage == null) {
        break missingId;
      }

      id = ResourceIds.product_details;
      LinearLayout detailsLayout = ViewBindings.findChildViewById(rootView, id);
      if (detailsLayout == null) {
        break missingId;
      }

      id = ResourceIds.product_name;
      TextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = ResourceIds.product_unit_price;
      TextView unitPriceText = ViewBindings.findChildViewById(rootView, id);
      if (unitPriceText == null) {
        break missingId;
      }

      // quantityText is found under trailing_text, which the toolbar binding also looks up for its
      // titleText. Each search is limited to the root it is given, so the two do not clash.
      id = ResourceIds.trailing_text;
      TextView quantityText = ViewBindings.findChildViewById(rootView, id);
      if (quantityText == null) {
        break missingId;
      }

      // When called from the order card, this cast fails with ClassCastException if the product
      // view found there is not a ConstraintLayout.
      return new LayoutLiveOrderProductBinding((ConstraintLayout) rootView, thumbnailImage,
          detailsLayout, nameText, unitPriceText, quantityText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
