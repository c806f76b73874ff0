/*
 * Holds the views of the live audience menu popup: a divider and two text labels under a
 * FrameLayout root. inflate creates the layout and hands its root to bind, which finds the three
 * children in order and fails on the first missing one. The fields are final, so a binding always
 * describes the view tree it was built from.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class PopupLiveAudienceMenuBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final View liveAudienceDivider;

  @NonNull
  public final TextView firstLabel;

  @NonNull
  public final TextView secondLabel;

  public PopupLiveAudienceMenuBinding(@NonNull FrameLayout rootView,
      @NonNull View liveAudienceDivider, @NonNull TextView firstLabel,
      @NonNull TextView secondLabel) {
    this.rootView = rootView;
    this.liveAudienceDivider = liveAudienceDivider;
    this.firstLabel = firstLabel;
    this.secondLabel = secondLabel;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupLiveAudienceMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupLiveAudienceMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params. The root is attached by hand below, so
    // attachToParent set to true requires a non-null parent.
    View root = inflater.inflate(LayoutIds2.popupLiveAudienceMenu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupLiveAudienceMenuBinding bind(@NonNull View rootView) {
    int id;
    // A break leaves id set to the lookup that failed. If the divider exists but
    // ResourceIds.firstLabelId is absent, the error names that id and secondLabel is never
    // searched.
    missingId: {
      id = ResourceIds.liveAudienceDividerId;
      View liveAudienceDivider = ViewBindings.findChildViewById(rootView, id);
      if (liveAudienceDivider == null) {
        break missingId;
      }

      id = ResourceIds.firstLabelId;
      TextView firstLabel = ViewBindings.findChildViewById(rootView, id);
      if (firstLabel == null) {
        break missingId;
      }

      id = ResourceIds.secondLabelId;
      TextView secondLabel = ViewBindings.findChildViewById(rootView, id);
      if (secondLabel == null) {
        break missingId;
      }

      // The cast fails with ClassCastException unless the root of the layout is a FrameLayout.
      return new PopupLiveAudienceMenuBinding((FrameLayout) rootView, liveAudienceDivider,
          firstLabel, secondLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
