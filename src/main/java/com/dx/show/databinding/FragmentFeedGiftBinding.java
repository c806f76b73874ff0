/*
 * Holds typed references to the gift sheet's views under a FrameLayout root, from the sheet
 * container and its drag handle to the count controls and recharge text. inflate builds the
 * layout, bind looks up the ten children by id, and find throws on any absent one, so no instance
 * has a null field.
 */
package com.dx.show.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.dx.show.R;

public final class FragmentFeedGiftBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;
  @NonNull
  public final LinearLayout clSheet;
  @NonNull
  public final View vDragHandle;
  @NonNull
  public final ImageView ivClose;
  @NonNull
  public final RecyclerView rvGiftTab;
  @NonNull
  public final RecyclerView rvGift;
  @NonNull
  public final LinearLayout llBottomBar;
  @NonNull
  public final TextView tvMinus;
  @NonNull
  public final EditText etCount;
  @NonNull
  public final TextView tvPlus;
  @NonNull
  public final TextView tvRecharge;

  /**
   * Private: bind passes it the views that find returned.
   */
  private FragmentFeedGiftBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout clSheet, @NonNull View vDragHandle, @NonNull ImageView ivClose, @NonNull RecyclerView rvGiftTab, @NonNull RecyclerView rvGift, @NonNull LinearLayout llBottomBar, @NonNull TextView tvMinus, @NonNull EditText etCount, @NonNull TextView tvPlus, @NonNull TextView tvRecharge) {
    this.rootView = rootView;
    this.clSheet = clSheet;
    this.vDragHandle = vDragHandle;
    this.ivClose = ivClose;
    this.rvGiftTab = rvGiftTab;
    this.rvGift = rvGift;
    this.llBottomBar = llBottomBar;
    this.tvMinus = tvMinus;
    this.etCount = etCount;
    this.tvPlus = tvPlus;
    this.tvRecharge = tvRecharge;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFeedGiftBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFeedGiftBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Detached inflation: parent only supplies layout params until the optional addView, which
    // requires parent to be non-null.
    View root = inflater.inflate(R.layout.fragment_feed_gift, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFeedGiftBinding bind(@NonNull View rootView) {
    // Arguments are evaluated left to right, so lookups run from gift_sheet to gift_recharge. The
    // first absent id is the one reported, for example gift_count when gift_plus is also missing.
    // The root cast needs a FrameLayout.
    return new FragmentFeedGiftBinding((FrameLayout) rootView, find(rootView, R.id.gift_sheet), find(rootView, R.id.gift_drag_handle), find(rootView, R.id.gift_close), find(rootView, R.id.gift_tabs), find(rootView, R.id.gift_grid), find(rootView, R.id.gift_bottom_bar), find(rootView, R.id.gift_minus), find(rootView, R.id.gift_count), find(rootView, R.id.gift_plus), find(rootView, R.id.gift_recharge));
  }

  private static <T extends View> T find(View rootView, int id) {
    // T is inferred from the constructor parameter each call fills, so gift_count comes back as an
    // EditText.
    T view = ViewBindings.findChildViewById(rootView, id);
    if (view == null) {
      // The message names the missing id through getResourceName instead of its number.
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
    return view;
  }
}
