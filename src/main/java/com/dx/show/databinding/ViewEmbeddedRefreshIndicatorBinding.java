/*
 * Binds a layout whose root is an EmbeddedRefreshIndicator and that holds one ViewStub child,
 * exposing both as final fields. Both inflate overloads end in bind. bind looks the stub up
 * beneath the root and either builds the binding or throws an error naming the missing id, so a
 * binding returned by bind always holds non-null views.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dx.show.ui.widgets.EmbeddedRefreshIndicator;

public final class ViewEmbeddedRefreshIndicatorBinding implements ViewBinding {
  @NonNull
  public final EmbeddedRefreshIndicator rootView;

  @NonNull
  public final ViewStub stub;

  public ViewEmbeddedRefreshIndicatorBinding(@NonNull EmbeddedRefreshIndicator rootView,
      @NonNull ViewStub stub) {
    this.rootView = rootView;
    this.stub = stub;
  }

  @Override
  @NonNull
  public EmbeddedRefreshIndicator getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewEmbeddedRefreshIndicatorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewEmbeddedRefreshIndicatorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params from it without
    // attaching. Attaching happens next, and a true flag with a null parent fails in addView.
    View root = inflater.inflate(LayoutIds2.view_embedded_refresh_indicator, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewEmbeddedRefreshIndicatorBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id for the error below.
    int id;
    missingId: {
      id = ResourceIds.stub;
      // A ViewStub removes itself from the hierarchy once inflated, so calling bind after that
      // finds nothing and throws.
      ViewStub stub = ViewBindings.findChildViewById(rootView, id);
      if (stub == null) {
        break missingId;
      }

      return new ViewEmbeddedRefreshIndicatorBinding((EmbeddedRefreshIndicator) rootView, stub);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
