/*
 * Binds the item_wallet_bill_loading layout, which exposes only its LinearLayout root and no child
 * views. inflate inflates detached, adds the root to the parent when asked, and passes it to bind.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

public final class ItemWalletBillLoadingBinding implements ViewBinding {
  @NonNull
  public final LinearLayout root;

  public ItemWalletBillLoadingBinding(@NonNull LinearLayout rootView) {
    this.root = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static ItemWalletBillLoadingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemWalletBillLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A null parent combined with attachToParent true throws NullPointerException from addView.
    View root = inflater.inflate(LayoutIds2.item_wallet_bill_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemWalletBillLoadingBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // With no children to look up, binding is just the null check above and this cast. The cast
    // throws ClassCastException for a non-LinearLayout root.
    return new ItemWalletBillLoadingBinding((LinearLayout) rootView);
  }
}
