/*
 * Binds the feed viewer-user row layout: an avatar widget and three text views under a
 * ConstraintLayout root. Both inflate overloads funnel into bind, which resolves the four children
 * in order. On the first absent ID it throws NullPointerException, naming that ID by its resource
 * name.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dx.show.ui.widgets.AvatarView;

public final class ItemFeedViewUserBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final AvatarView avatarView;

  /**
   * Filled from the view with ID ResourceIds.userNameText.
   */
  @NonNull
  public final TextView nameText;

  @NonNull
  public final TextView timeText;

  @NonNull
  public final TextView subtitleText;

  public ItemFeedViewUserBinding(@NonNull ConstraintLayout root,
      @NonNull AvatarView avatarView, @NonNull TextView nameText, @NonNull TextView timeText,
      @NonNull TextView subtitleText) {
    this.root = root;
    this.avatarView = avatarView;
    this.nameText = nameText;
    this.timeText = timeText;
    this.subtitleText = subtitleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static ItemFeedViewUserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFeedViewUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false and attaches afterwards so that bind works on the row root; parent must be
    // non-null if attachToParent is true.
    View root = inflater.inflate(LayoutIds.itemFeedViewUser, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFeedViewUserBinding bind(@NonNull View rootView) {
    // id carries the last attempted ID out of the labeled block. For example, if avatarView is
    // found but userNameText is not, the search stops there and the exception names userNameText,
    // whether or not timeText exists.
    int id;
    missingId: {
      id = ResourceIds.avatarView;
      AvatarView avatarView = ViewBindings.findChildViewById(rootView, id);
      if (avatarView == null) {
        break missingId;
      }

      id = ResourceIds.userNameText;
      TextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = ResourceIds.timeText;
      TextView timeText = ViewBindings.findChildViewById(rootView, id);
      if (timeText == null) {
        break missingId;
      }

      id = ResourceIds.subtitleText;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      // Casting fails with ClassCastException if the row root is not a ConstraintLayout.
      return new ItemFeedViewUserBinding((ConstraintLayout) rootView, avatarView, nameText,
          timeText, subtitleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
