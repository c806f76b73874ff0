/*
 * Binds the live order item layout, a LinearLayout root with a product section and six TextViews,
 * to final fields. bind finds the product view, wraps it with LayoutLiveOrderProductBinding.bind,
 * then resolves the six texts in order; inflate creates the tree and passes it to bind. The
 * product section is kept as that nested binding object rather than as a raw View.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemLiveOrderBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  /**
   * Built by LayoutLiveOrderProductBinding.bind from the view found under order_product_layout.
   */
  @NonNull
  public final LayoutLiveOrderProductBinding productBinding;

  @NonNull
  public final TextView firstText;

  @NonNull
  public final TextView secondText;

  @NonNull
  public final TextView thirdText;

  @NonNull
  public final TextView fourthText;

  @NonNull
  public final TextView fifthText;

  @NonNull
  public final TextView sixthText;

  public ItemLiveOrderBinding(@NonNull LinearLayout rootView,
      @NonNull LayoutLiveOrderProductBinding productBinding, @NonNull TextView firstText,
      @NonNull TextView secondText, @NonNull TextView thirdText, @NonNull TextView fourthText,
      @NonNull TextView fifthText, @NonNull TextView sixthText) {
    this.rootView = rootView;
    this.productBinding = productBinding;
    this.firstText = firstText;
    this.secondText = secondText;
    this.thirdText = thirdText;
    this.fourthText = fourthText;
    this.fifthText = fifthText;
    this.sixthText = sixthText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLiveOrderBinding inflate(@NonNull LayoutInflater inflater) {
    // Yields a detached root that the caller must attach.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLiveOrderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so the returned view is the LinearLayout root that bind expects.
    // addView then attaches it when asked, which needs a non-null parent.
    View root = inflater.inflate(LayoutIds2.item_live_order, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLiveOrderBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = ResourceIds.order_product_layout;
      // Found as a plain View; its own children are checked by the nested bind call below, not
      // here.
      View productBinding = ViewBindings.findChildViewById(rootView, id);
      if (productBinding == null) {
        break missingId;
      }
      // This runs before any text lookup, so if the nested bind throws, that exception surfaces
      // before order_first_text is checked, and its message comes from there rather than from the
      // handler below.
      LayoutLiveOrderProductBinding binding_productBinding = LayoutLiveOrderProductBinding.bind(productBinding);

      // From here each missing text breaks out with its own id; with the first three texts found
      // and order_fourth_text missing, the exception names order_fourth_text.
      id = ResourceIds.order_first_text;
      TextView firstText = ViewBindings.findChildViewById(rootView, id);
      if (firstText == null) {
        break missingId;
      }

      id = ResourceIds.order_second_text;
      TextView secondText = ViewBindings.findChildViewById(rootView, id);
      if (secondText == null) {
        break missingId;
      }

      id = ResourceIds.order_third_text;
      TextView thirdText = ViewBindings.findChildViewById(rootView, id);
      if (thirdText == null) {
        break missingId;
      }

      id = ResourceIds.order_fourth_text;
      TextView fourthText = ViewBindings.findChildViewById(rootView, id);
      if (fourthText == null) {
        break missingId;
      }

      id = ResourceIds.order_fifth_text;
      TextView fifthText = ViewBindings.findChildViewById(rootView, id);
      if (fifthText == null) {
        break missingId;
      }

      id = ResourceIds.order_sixth_text;
      TextView sixthText = ViewBindings.findChildViewById(rootView, id);
      if (sixthText == null) {
        break missingId;
      }

      return new ItemLiveOrderBinding((LinearLayout) rootView, binding_productBinding, firstText,
          secondText, thirdText, fourthText, fifthText, sixthText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
