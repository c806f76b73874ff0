/*
 * Holds the views of the comment input bar: an emoji-capable edit field, four icons, a progress
 * bar and a send text, under a LinearLayout root. inflate creates the layout and passes its root
 * to bind. bind resolves all seven children in a fixed order and throws on the first missing id.
 * Callers get final references, so no further view lookups are needed while the bar is shown.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dx.show.ui.widgets.TuiEmojiEditText;

public final class ViewCommentInputBarBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ImageView fourthIcon;

  @NonNull
  public final TuiEmojiEditText inputEdit;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView sendText;

  @NonNull
  public final ImageView thirdIcon;

  @NonNull
  public final ImageView firstIcon;

  @NonNull
  public final ImageView secondIcon;

  /**
   * The constructor takes the input field first and then the icons from first to fourth, which
   * differs from field declaration order. The call in bind must follow this parameter order.
   */
  public ViewCommentInputBarBinding(@NonNull LinearLayout rootView,
      @NonNull TuiEmojiEditText inputEdit, @NonNull ImageView firstIcon,
      @NonNull ImageView secondIcon, @NonNull ImageView thirdIcon,
      @NonNull ImageView fourthIcon, @NonNull ProgressBar progressBar,
      @NonNull TextView sendText) {
    this.rootView = rootView;
    this.inputEdit = inputEdit;
    this.firstIcon = firstIcon;
    this.secondIcon = secondIcon;
    this.thirdIcon = thirdIcon;
    this.fourthIcon = fourthIcon;
    this.progressBar = progressBar;
    this.sendText = sendText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewCommentInputBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewCommentInputBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only provides layout params. Attachment is done manually below, so attachToParent
    // set to true requires a non-null parent.
    View root = inflater.inflate(LayoutIds2.viewCommentInputBar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewCommentInputBarBinding bind(@NonNull View rootView) {
    int id;
    // Each break keeps id at the lookup that failed. For example, if the three first icons are
    // found but ResourceIds.fourthIconId is not, the message names that id and the progress bar
    // and send text are not searched.
    missingId: {
      id = ResourceIds.inputEditId;
      // The generic lookup casts its result to TuiEmojiEditText at this assignment. A different
      // view type with this id throws ClassCastException here.
      TuiEmojiEditText inputEdit = ViewBindings.findChildViewById(rootView, id);
      if (inputEdit == null) {
        break missingId;
      }

      id = ResourceIds.firstIconId;
      ImageView firstIcon = ViewBindings.findChildViewById(rootView, id);
      if (firstIcon == null) {
        break missingId;
      }

      id = ResourceIds.secondIconId;
      ImageView secondIcon = ViewBindings.findChildViewById(rootView, id);
      if (secondIcon == null) {
        break missingId;
      }

      id = ResourceIds.thirdIconId;
      ImageView thirdIcon = ViewBindings.findChildViewById(rootView, id);
      if (thirdIcon == null) {
        break missingId;
      }

      id = ResourceIds.fourthIconId;
      ImageView fourthIcon = ViewBindings.findChildViewById(rootView, id);
      if (fourthIcon == null) {
        break missingId;
      }

      id = ResourceIds.progressBarId;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = ResourceIds.sendTextId;
      TextView sendText = ViewBindings.findChildViewById(rootView, id);
      if (sendText == null) {
        break missingId;
      }

      // Throws ClassCastException unless the root of the layout is a LinearLayout.
      return new ViewCommentInputBarBinding((LinearLayout) rootView, inputEdit, firstIcon,
          secondIcon, thirdIcon, fourthIcon, progressBar, sendText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
