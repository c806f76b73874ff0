/*
 * Holds typed references to the views of the conversation dictation layout, so callers can reach
 * them without repeated lookups. Both inflate overloads build the layout from
 * LayoutIds2.layoutConversationDictation and hand its root to bind. bind looks up six required
 * children by id and passes them, with the root, to the constructor. A binding is produced only
 * when every child is found; otherwise bind throws before any object exists. The fields are final,
 * so a binding stays tied to the view tree it was built from.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class LayoutConversationDictationBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView hintText;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final EditText inputField;

  @NonNull
  public final LinearLayout inputContainer;

  @NonNull
  public final TextView actionText;

  public LayoutConversationDictationBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView imageView, @NonNull TextView hintText, @NonNull TextView statusText,
      @NonNull EditText inputField, @NonNull LinearLayout inputContainer,
      @NonNull TextView actionText) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.hintText = hintText;
    this.statusText = statusText;
    this.inputField = inputField;
    this.inputContainer = inputContainer;
    this.actionText = actionText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutConversationDictationBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent means the root gets no parent layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutConversationDictationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, because with attach true it would return the parent
    // instead of the layout root. Attaching is done by hand below, so bind still receives the
    // layout root. When attachToParent is true, the caller must pass a non-null parent.
    View root = inflater.inflate(LayoutIds2.layoutConversationDictation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutConversationDictationBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its id.
    int id;
    missingId: {
      id = ResourceIds.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = ResourceIds.hintText;
      TextView hintText = ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      id = ResourceIds.statusText;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = ResourceIds.inputField;
      EditText inputField = ViewBindings.findChildViewById(rootView, id);
      if (inputField == null) {
        break missingId;
      }

      id = ResourceIds.inputContainer;
      LinearLayout inputContainer = ViewBindings.findChildViewById(rootView, id);
      if (inputContainer == null) {
        break missingId;
      }

      id = ResourceIds.actionText;
      TextView actionText = ViewBindings.findChildViewById(rootView, id);
      if (actionText == null) {
        break missingId;
      }

      // The root must be a FrameLayout, or this cast throws ClassCastException.
      return new LayoutConversationDictationBinding((FrameLayout) rootView, imageView, hintText,
          statusText, inputField, inputContainer, actionText);
    }
    // id still holds the last id tried, so the message names the first missing child. For example,
    // a layout lacking hintText stops there, and statusText is never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
