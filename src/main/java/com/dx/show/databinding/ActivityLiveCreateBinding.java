/*
 * Binds the live-creation screen: inflate builds the tree from LayoutIds.activityLiveCreate, and
 * bind then resolves nine required child views in a fixed order under a ConstraintLayout root.
 * Each lookup reuses one id variable inside a labeled block, so the first view not found stops the
 * search and becomes the subject of a NullPointerException; later views are not looked at. On
 * success every field of the holder is non-null, as the NonNull marks state.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds;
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ActivityLiveCreateBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final FrameLayout contentFrame;

  @NonNull
  public final LinearLayout inputPanel;

  @NonNull
  public final EditText messageInput;

  @NonNull
  public final ImageView leadingIcon;

  @NonNull
  public final ImageView trailingIcon;

  @NonNull
  public final LinearLayout actionBar;

  @NonNull
  public final FrameLayout overlayFrame;

  @NonNull
  public final TextView counterText;

  /**
   * The constructor stores the views as given and checks nothing. bind is the path that guarantees
   * each one was found.
   */
  public ActivityLiveCreateBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView titleText, @NonNull FrameLayout contentFrame,
      @NonNull LinearLayout inputPanel, @NonNull EditText messageInput,
      @NonNull ImageView leadingIcon, @NonNull ImageView trailingIcon,
      @NonNull LinearLayout actionBar, @NonNull FrameLayout overlayFrame,
      @NonNull TextView counterText) {
    this.rootView = rootView;
    this.titleText = titleText;
    this.contentFrame = contentFrame;
    this.inputPanel = inputPanel;
    this.messageInput = messageInput;
    this.leadingIcon = leadingIcon;
    this.trailingIcon = trailingIcon;
    this.actionBar = actionBar;
    this.overlayFrame = overlayFrame;
    this.counterText = counterText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLiveCreateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLiveCreateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated detached and added to parent only when attachToParent is set, so
    // passing true with a null parent is not allowed.
    View root = inflater.inflate(LayoutIds.activityLiveCreate, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLiveCreateBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    // Views are looked up in this order: title, content frame, input panel, message input, the two
    // icons, action bar, overlay frame and counter. That order decides which id the error names
    // when several are missing.
    missingId: {
      id = ResourceIds.liveCreateTitleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ResourceIds.contentFrame;
      FrameLayout contentFrame = ViewBindings.findChildViewById(rootView, id);
      if (contentFrame == null) {
        break missingId;
      }

      id = ResourceIds.inputPanel;
      LinearLayout inputPanel = ViewBindings.findChildViewById(rootView, id);
      if (inputPanel == null) {
        break missingId;
      }

      // Example: if the layout has the title, content frame and input panel but no messageInput,
      // id is ResourceIds.messageInput at the break. The exception names that resource even though
      // leadingIcon and the later views were never checked.
      id = ResourceIds.messageInput;
      EditText messageInput = ViewBindings.findChildViewById(rootView, id);
      if (messageInput == null) {
        break missingId;
      }

      id = ResourceIds.leadingIcon;
      ImageView leadingIcon = ViewBindings.findChildViewById(rootView, id);
      if (leadingIcon == null) {
        break missingId;
      }

      id = ResourceIds.trailingIcon;
      ImageView trailingIcon = ViewBindings.findChildViewById(rootView, id);
      if (trailingIcon == null) {
        break missingId;
      }

      id = ResourceIds.actionBar;
      LinearLayout actionBar = ViewBindings.findChildViewById(rootView, id);
      if (actionBar == null) {
        break missingId;
      }

      id = ResourceIds.overlayFrame;
      FrameLayout overlayFrame = ViewBindings.findChildViewById(rootView, id);
      if (overlayFrame == null) {
        break missingId;
      }

      id = ResourceIds.counterText;
      TextView counterText = ViewBindings.findChildViewById(rootView, id);
      if (counterText == null) {
        break missingId;
      }

      // The root cast happens only after all lookups succeed, so a wrong root type surfaces as
      // ClassCastException rather than as the missing-view error.
      return new ActivityLiveCreateBinding((ConstraintLayout) rootView, titleText, contentFrame,
          inputPanel, messageInput, leadingIcon, trailingIcon, actionBar, overlayFrame, counterText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
