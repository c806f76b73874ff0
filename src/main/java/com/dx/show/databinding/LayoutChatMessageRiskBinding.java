/*
 * Binds the risk chat-message layout. bind reads one text view and one indicator view from the
 * root and wraps them with the root, a LinearLayout also exposed as container; inflate loads the
 * layout and delegates to bind. A missing child ends binding with a NullPointerException naming
 * its resource, so a layout edited to drop either id fails at bind time.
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

public final class LayoutChatMessageRiskBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final TextView textView;

  @NonNull
  public final View indicator;

  public LayoutChatMessageRiskBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout container, @NonNull TextView textView, @NonNull View indicator) {
    this.rootView = rootView;
    this.container = container;
    this.textView = textView;
    this.indicator = indicator;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutChatMessageRiskBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutChatMessageRiskBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters only. Attaching is a separate addView step, which
    // requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(LayoutIds2.layout_chat_message_risk, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutChatMessageRiskBinding bind(@NonNull View rootView) {
    int id;
    // Leaves the block with the id of the first missing child view.
    missingId: {
      LinearLayout container = (LinearLayout) rootView;

      id = ResourceIds.risk_text;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      // The indicator is typed as plain View, so any view class carrying this id satisfies the
      // lookup.
      id = ResourceIds.risk_indicator;
      View indicator = ViewBindings.findChildViewById(rootView, id);
      if (indicator == null) {
        break missingId;
      }

      return new LayoutChatMessageRiskBinding((LinearLayout) rootView, container, textView,
          indicator);
    }
    // Reached only through a break: with the text found and the indicator missing, id is
    // risk_indicator here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
