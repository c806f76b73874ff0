/*
 * Binds the web view screen: inflate builds the tree from LayoutIds.activityLifeServiceWebView and
 * passes it to bind. bind requires a LifeServiceWebView below the root and a ConstraintLayout
 * root, and keeps both in final fields of the returned holder.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dx.show.ui.widgets.LifeServiceWebView;

public final class ActivityLifeServiceWebViewBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final LifeServiceWebView webView;

  public ActivityLifeServiceWebViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull LifeServiceWebView webView) {
    this.rootView = rootView;
    this.webView = webView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLifeServiceWebViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLifeServiceWebViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets parent only for layout params. The root is attached by hand below, and
    // only when attachToParent asks for it.
    View root = inflater.inflate(LayoutIds.activityLifeServiceWebView, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLifeServiceWebViewBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    // A failed lookup breaks out of this block to the throw below and skips the return, so the
    // holder is never built with a null view.
    missingId: {
      id = ResourceIds.webView;
      LifeServiceWebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      return new ActivityLifeServiceWebViewBinding((ConstraintLayout) rootView, webView);
    }
    // getResourceName gives the id's full package:type/entry name, so the message shows which view
    // the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
