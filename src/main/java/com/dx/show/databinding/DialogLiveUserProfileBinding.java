/*
 * Gives typed access to the live user profile dialog, whose root is a NestedScrollView holding
 * images, layouts, a progress bar and several text views. Callers inflate it through either
 * inflate overload or pass an existing root to bind. bind looks up all fourteen children one after
 * another and keeps track of the current ID. The first lookup that returns null ends the search,
 * and the exception names that ID. When every lookup succeeds, all the views go into a single
 * constructor call, and the binding exposes them as final fields.
 */
package com.dx.show.databinding;

import app.resources.ResourceIds;
import app.resources.LayoutIds2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class DialogLiveUserProfileBinding implements ViewBinding {
  @NonNull
  public final NestedScrollView rootView;

  /**
   * A Space only takes up room in the layout; it is still required, so a layout without the spacer
   * ID fails to bind.
   */
  @NonNull
  public final Space spacer;

  @NonNull
  public final ImageView avatarImage;

  @NonNull
  public final ImageView coverImage;

  @NonNull
  public final ImageView levelImage;

  @NonNull
  public final ImageView frameImage;

  @NonNull
  public final ConstraintLayout infoLayout;

  @NonNull
  public final LinearLayout extraLayout;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final TextView idText;

  @NonNull
  public final TextView followText;

  @NonNull
  public final TextView fansText;

  @NonNull
  public final TextView likesText;

  @NonNull
  public final TextView bioText;

  /**
   * Stores the views in the same order as the parameters and checks none of them. Code that calls
   * it directly, instead of through bind, is responsible for passing views from the same inflated
   * tree.
   */
  public DialogLiveUserProfileBinding(@NonNull NestedScrollView rootView, @NonNull Space spacer,
      @NonNull ImageView avatarImage, @NonNull ImageView coverImage, @NonNull ImageView levelImage,
      @NonNull ImageView frameImage, @NonNull ConstraintLayout infoLayout,
      @NonNull LinearLayout extraLayout, @NonNull ProgressBar progressBar,
      @NonNull TextView nameText, @NonNull TextView idText, @NonNull TextView followText,
      @NonNull TextView fansText, @NonNull TextView likesText, @NonNull TextView bioText) {
    this.rootView = rootView;
    this.spacer = spacer;
    this.avatarImage = avatarImage;
    this.coverImage = coverImage;
    this.levelImage = levelImage;
    this.frameImage = frameImage;
    this.infoLayout = infoLayout;
    this.extraLayout = extraLayout;
    this.progressBar = progressBar;
    this.nameText = nameText;
    this.idText = idText;
    this.followText = followText;
    this.fansText = fansText;
    this.likesText = likesText;
    this.bioText = bioText;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogLiveUserProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLiveUserProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false always returns the profile layout's root, which is the
    // only kind of view bind can cast.
    View root = inflater.inflate(LayoutIds2.dialog_live_user_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLiveUserProfileBinding bind(@NonNull View rootView) {
    // id is overwritten before every lookup, so after a break it identifies exactly the view that
    // was absent.
    int id;
    missingId: {
      id = ResourceIds.spacer;
      Space spacer = ViewBindings.findChildViewById(rootView, id);
      if (spacer == null) {
        break missingId;
      }

      // avatarImage uses the avatar ID, so an error for it reports avatar, not avatarImage.
      id = ResourceIds.avatar;
      ImageView avatarImage = ViewBindings.findChildViewById(rootView, id);
      if (avatarImage == null) {
        break missingId;
      }

      id = ResourceIds.cover_image;
      ImageView coverImage = ViewBindings.findChildViewById(rootView, id);
      if (coverImage == null) {
        break missingId;
      }

      id = ResourceIds.level_image;
      ImageView levelImage = ViewBindings.findChildViewById(rootView, id);
      if (levelImage == null) {
        break missingId;
      }

      id = ResourceIds.frame_image;
      ImageView frameImage = ViewBindings.findChildViewById(rootView, id);
      if (frameImage == null) {
        break missingId;
      }

      // infoLayout and extraLayout are only looked up here; nothing in this class touches their
      // children.
      id = ResourceIds.info_layout;
      ConstraintLayout infoLayout = ViewBindings.findChildViewById(rootView, id);
      if (infoLayout == null) {
        break missingId;
      }

      id = ResourceIds.extra_layout;
      LinearLayout extraLayout = ViewBindings.findChildViewById(rootView, id);
      if (extraLayout == null) {
        break missingId;
      }

      // The progress bar is bound like any other view; its visibility and progress are not set
      // here.
      id = ResourceIds.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = ResourceIds.name_text;
      TextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = ResourceIds.id_text;
      TextView idText = ViewBindings.findChildViewById(rootView, id);
      if (idText == null) {
        break missingId;
      }

      id = ResourceIds.follow_text;
      TextView followText = ViewBindings.findChildViewById(rootView, id);
      if (followText == null) {
        break missingId;
      }

      id = ResourceIds.fans_text;
      TextView fansText = ViewBindings.findChildViewById(rootView, id);
      if (fansText == null) {
        break missingId;
      }

      // likesText is read from count_text, so a missing likes view is reported under the
      // count_text name.
      id = ResourceIds.count_text;
      TextView likesText = ViewBindings.findChildViewById(rootView, id);
      if (likesText == null) {
        break missingId;
      }

      id = ResourceIds.bio_text;
      TextView bioText = ViewBindings.findChildViewById(rootView, id);
      if (bioText == null) {
        break missingId;
      }

      // The cast requires the layout root to be a NestedScrollView; another root type throws
      // ClassCastException instead of the missing-view error.
      return new DialogLiveUserProfileBinding((NestedScrollView) rootView, spacer, avatarImage,
          coverImage, levelImage, frameImage, infoLayout, extraLayout, progressBar, nameText, idText,
          followText, fansText, likesText, bioText);
    }
    // Reached only by a break, so id names the first of the fourteen IDs, in lookup order, that
    // had no view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
