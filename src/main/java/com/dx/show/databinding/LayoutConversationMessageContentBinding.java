/*
 * Wraps a layout root that exposes no child views, so the binding is just the root view. With no
 * inflate method here, callers build the view themselves and pass it to bind.
 */
package com.dx.show.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class LayoutConversationMessageContentBinding implements ViewBinding {
  @NonNull
  public final View rootView;

  public LayoutConversationMessageContentBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutConversationMessageContentBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new LayoutConversationMessageContentBinding(rootView);
  }
}
