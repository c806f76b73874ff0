/*
 * Binds the dialog_privacy_policy layout: inflate() builds the tree and passes its root to bind(),
 * which finds the title, content and one action TextView by id and wraps them with the
 * LinearLayout root. A missing view stops the lookups at once and becomes a NullPointerException
 * naming it, so bind() never creates an instance with null fields.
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

public final class DialogPrivacyPolicyBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView titleView;

  @NonNull
  public final TextView contentView;

  @NonNull
  public final TextView confirmView;

  public DialogPrivacyPolicyBinding(@NonNull LinearLayout rootView, @NonNull TextView titleView,
      @NonNull TextView contentView, @NonNull TextView confirmView) {
    this.rootView = rootView;
    this.titleView = titleView;
    this.contentView = contentView;
    this.confirmView = confirmView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPrivacyPolicyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPrivacyPolicyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the call returns the inflated root rather than the parent; parent
    // only supplies layout parameters here.
    View root = inflater.inflate(LayoutIds2.dialog_privacy_policy, parent, false);
    // When true, parent must be non-null or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPrivacyPolicyBinding bind(@NonNull View rootView) {
    int id;
    // Each missing child view breaks out to the exception below.
    missingId: {
      id = ResourceIds.tv_policy_title;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = ResourceIds.tv_policy_content;
      TextView contentView = ViewBindings.findChildViewById(rootView, id);
      if (contentView == null) {
        break missingId;
      }

      id = ResourceIds.tv_secondary_action;
      TextView confirmView = ViewBindings.findChildViewById(rootView, id);
      if (confirmView == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after the three lookups pass, so a wrongly typed
      // root is reported as ClassCastException rather than as a missing view.
      return new DialogPrivacyPolicyBinding((LinearLayout) rootView, titleView, contentView,
          confirmView);
    }
    // For example, if tv_policy_content is absent, id still holds it here and its resource name
    // goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
