/*
 * Exposes the travel product item layout, a CardView root with one ImageView and three TextViews,
 * as final fields. The steps run in order: inflate builds the tree and may add it to a parent,
 * then bind resolves the four children by id and builds the object only when all four exist.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemLifeTravelProductBinding implements ViewBinding {
  @NonNull
  public final CardView rootView;

  @NonNull
  public final ImageView ivCover;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvPriceInfo;

  @NonNull
  public final TextView tvTag;

  /**
   * Arguments are positional: imageView becomes ivCover, and the first, second and third texts
   * become tvTitle, tvPriceInfo and tvTag.
   */
  public ItemLifeTravelProductBinding(@NonNull CardView rootView,
      @NonNull ImageView imageView, @NonNull TextView firstText, @NonNull TextView secondText,
      @NonNull TextView thirdText) {
    this.rootView = rootView;
    this.ivCover = imageView;
    this.tvTitle = firstText;
    this.tvPriceInfo = secondText;
    this.tvTag = thirdText;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLifeTravelProductBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the CardView root has no container layout params until the caller
    // attaches it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLifeTravelProductBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutIds2.item_life_travel_product, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLifeTravelProductBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookup order is the image, then the first, second and third text; the first null among
      // them decides the id in the exception.
      id = ResourceIds.travel_product_image_view;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = ResourceIds.travel_product_first_text;
      TextView firstText = ViewBindings.findChildViewById(rootView, id);
      if (firstText == null) {
        break missingId;
      }

      id = ResourceIds.travel_product_second_text;
      TextView secondText = ViewBindings.findChildViewById(rootView, id);
      if (secondText == null) {
        break missingId;
      }

      id = ResourceIds.travel_product_third_text;
      TextView thirdText = ViewBindings.findChildViewById(rootView, id);
      if (thirdText == null) {
        break missingId;
      }

      // The cast to CardView fails with ClassCastException if bind is handed a view of another
      // type.
      return new ItemLifeTravelProductBinding((CardView) rootView, imageView, firstText,
          secondText, thirdText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
