/*
 * Holds only the FrameLayout root of its layout resource, with no child views looked up.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

public final class LayoutWalletBillLoadingBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  public LayoutWalletBillLoadingBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutWalletBillLoadingBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so the root gets no container layout parameters and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutWalletBillLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // addView below handles attachment, which needs a non-null parent if attachToParent is true.
    View root = inflater.inflate(LayoutIds2.layout_wallet_bill_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutWalletBillLoadingBinding bind(@NonNull View rootView) {
    // Checked explicitly because casting null succeeds and would yield a binding with a null root.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a FrameLayout makes this cast throw ClassCastException.
    return new LayoutWalletBillLoadingBinding((FrameLayout) rootView);
  }
}
