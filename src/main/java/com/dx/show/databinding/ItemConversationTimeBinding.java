/*
 * Binds the conversation time row, whose layout is one TextView that is both root and content.
 * Because of that there is no child lookup and no missing-ID path.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

public final class ItemConversationTimeBinding implements ViewBinding {
  @NonNull
  public final TextView rootView;

  @NonNull
  public final TextView time;

  public ItemConversationTimeBinding(@NonNull TextView rootView, @NonNull TextView time) {
    this.rootView = rootView;
    this.time = time;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemConversationTimeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemConversationTimeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutIds.item_conversation_time, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemConversationTimeBinding bind(@NonNull View rootView) {
    // The null root is rejected up front with only the parameter name as its message, rather than
    // by the ID-based failure used for child lookups.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root view is itself the time text.
    TextView time = (TextView) rootView;

    // The same view is passed twice, so rootView and time are one object, and a change made
    // through either field shows in the other.
    return new ItemConversationTimeBinding(time, time);
  }
}
