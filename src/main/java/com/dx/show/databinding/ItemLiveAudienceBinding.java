/*
 * Binds the live audience item layout, a ConstraintLayout root holding an AvatarView, an
 * ImageView, a ProgressBar and three TextViews, to typed final fields. bind resolves the six
 * children by id in a fixed order, from audience_avatar_view to audience_fourth_text, and only
 * then calls the constructor. inflate just produces the tree and passes it to bind.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dx.show.ui.widgets.AvatarView;

public final class ItemLiveAudienceBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final AvatarView avatarView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * Declared before firstText, and the constructor arguments follow the same order, so a caller
   * building the binding directly must pass thirdText ahead of firstText.
   */
  @NonNull
  public final TextView thirdText;

  @NonNull
  public final TextView firstText;

  @NonNull
  public final TextView fourthText;

  public ItemLiveAudienceBinding(@NonNull ConstraintLayout rootView,
      @NonNull AvatarView avatarView, @NonNull ImageView imageView,
      @NonNull ProgressBar progressBar, @NonNull TextView thirdText, @NonNull TextView firstText,
      @NonNull TextView fourthText) {
    this.rootView = rootView;
    this.avatarView = avatarView;
    this.imageView = imageView;
    this.progressBar = progressBar;
    this.thirdText = thirdText;
    this.firstText = firstText;
    this.fourthText = fourthText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLiveAudienceBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns a detached root with no layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLiveAudienceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build layout params for it, while the root, not
    // parent, comes back for bind.
    View root = inflater.inflate(LayoutIds2.item_live_audience, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLiveAudienceBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = ResourceIds.audience_avatar_view;
      // The lookup's result type is inferred from this declaration, so a view of another class
      // under this id fails here with ClassCastException.
      AvatarView avatarView = ViewBindings.findChildViewById(rootView, id);
      if (avatarView == null) {
        break missingId;
      }

      id = ResourceIds.audience_image_view;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = ResourceIds.audience_progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // Texts are looked up third, first, then fourth. If audience_third_text and
      // audience_first_text are both missing, the exception names audience_third_text.
      id = ResourceIds.audience_third_text;
      TextView thirdText = ViewBindings.findChildViewById(rootView, id);
      if (thirdText == null) {
        break missingId;
      }

      id = ResourceIds.audience_first_text;
      TextView firstText = ViewBindings.findChildViewById(rootView, id);
      if (firstText == null) {
        break missingId;
      }

      id = ResourceIds.audience_fourth_text;
      TextView fourthText = ViewBindings.findChildViewById(rootView, id);
      if (fourthText == null) {
        break missingId;
      }

      return new ItemLiveAudienceBinding((ConstraintLayout) rootView, avatarView, imageView,
          progressBar, thirdText, firstText, fourthText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
