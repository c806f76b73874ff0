/*
 * Binds the include_agreement layout, whose root has to be an AdaptiveAgreementLayout holding a
 * CheckBox and three TextViews. inflate creates the tree and hands it to bind. bind looks up
 * check_box, agreement_text, link_text and policy_text in that order and throws a
 * NullPointerException naming the first one that is absent.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dx.show.ui.widgets.AdaptiveAgreementLayout;

public final class IncludeAgreementBinding implements ViewBinding {
  @NonNull
  public final AdaptiveAgreementLayout rootView;

  @NonNull
  public final CheckBox checkBox;

  @NonNull
  public final TextView agreementText;

  @NonNull
  public final TextView linkText;

  @NonNull
  public final TextView policyText;

  /**
   * Assigns without any checks; bind is the path that guarantees all four children exist.
   */
  public IncludeAgreementBinding(@NonNull AdaptiveAgreementLayout rootView,
      @NonNull CheckBox checkBox, @NonNull TextView agreementText, @NonNull TextView linkText,
      @NonNull TextView policyText) {
    this.rootView = rootView;
    this.checkBox = checkBox;
    this.agreementText = agreementText;
    this.linkText = linkText;
    this.policyText = policyText;
  }

  @Override
  @NonNull
  public AdaptiveAgreementLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeAgreementBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludeAgreementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is the layout root even when a parent is
    // given. A true attachToParent with a null parent fails at the addView call below.
    View root = inflater.inflate(LayoutIds2.include_agreement, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludeAgreementBinding bind(@NonNull View rootView) {
    int id;
    // A break carries the failing id out of this block to the message below. For example, if
    // link_text is absent while check_box and agreement_text exist, the message names link_text
    // and policy_text is never searched.
    missingId: {
      id = ResourceIds.check_box;
      CheckBox checkBox = (CheckBox) ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      id = ResourceIds.agreement_text;
      TextView agreementText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (agreementText == null) {
        break missingId;
      }

      id = ResourceIds.link_text;
      TextView linkText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (linkText == null) {
        break missingId;
      }

      id = ResourceIds.policy_text;
      TextView policyText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (policyText == null) {
        break missingId;
      }

      // The root is cast rather than looked up, so a different root element type throws
      // ClassCastException instead of the missing-view message.
      return new IncludeAgreementBinding((AdaptiveAgreementLayout) rootView, checkBox,
          agreementText, linkText, policyText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
