/*
 * Binds the layout item_feed_gift by inflating it, then resolving an icon, two text views and a
 * selection view under a LinearLayout root into final fields. Each lookup goes through find, which
 * throws with the resource name instead of returning null.
 */
package com.dx.show.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.dx.show.R;

/**
 * Instances come only from bind, so holding one means all four child views existed.
 */
public final class ItemFeedGiftBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;
  @NonNull
  public final ImageView ivIcon;
  @NonNull
  public final TextView tvName;
  @NonNull
  public final TextView tvPrice;
  /**
   * Held as a plain View, so the layout can use any view class under gift_selection.
   */
  @NonNull
  public final View selectionIndicator;

  private ItemFeedGiftBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivIcon, @NonNull TextView tvName, @NonNull TextView tvPrice, @NonNull View selectionIndicator) {
    this.rootView = rootView;
    this.ivIcon = ivIcon;
    this.tvName = tvName;
    this.tvPrice = tvPrice;
    this.selectionIndicator = selectionIndicator;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFeedGiftBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFeedGiftBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_feed_gift, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFeedGiftBinding bind(@NonNull View rootView) {
    // Field names differ from the ids: ivIcon comes from gift_icon, tvName from gift_name, tvPrice
    // from gift_price and selectionIndicator from gift_selection. Renaming an id requires changing
    // the matching argument here.
    return new ItemFeedGiftBinding((LinearLayout) rootView, find(rootView, R.id.gift_icon), find(rootView, R.id.gift_name), find(rootView, R.id.gift_price), find(rootView, R.id.gift_selection));
  }

  private static <T extends View> T find(View rootView, int id) {
    T view = ViewBindings.findChildViewById(rootView, id);
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
    return view;
  }
}
