/*
 * Binds the layout LayoutIds2.item_interaction_comment_aggregate to typed fields: an
 * InteractionAvatarStackView, a ShapeableImageView and two TextViews under a ConstraintLayout
 * root. inflate builds the tree and passes it to bind. bind looks up the four children by id in a
 * fixed order and either builds the binding or throws an exception naming the first id it could
 * not find. Fields are final and set only by the constructor, so a binding never changes which
 * views it points to.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;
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

import com.dx.show.ui.widgets.InteractionAvatarStackView;
import com.google.android.material.imageview.ShapeableImageView;

public final class ItemInteractionCommentAggregateBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final InteractionAvatarStackView avatarStack;

  /**
   * Filled from the child with id ResourceIds.coverImage, not an id that matches the field name.
   */
  @NonNull
  public final ShapeableImageView avatarImage;

  @NonNull
  public final TextView primaryText;

  /**
   * Filled from ResourceIds.detailText, while primaryText comes from ResourceIds.summaryText.
   */
  @NonNull
  public final TextView secondaryText;

  public ItemInteractionCommentAggregateBinding(@NonNull ConstraintLayout rootView,
      @NonNull InteractionAvatarStackView avatarStack, @NonNull ShapeableImageView avatarImage,
      @NonNull TextView primaryText, @NonNull TextView secondaryText) {
    this.rootView = rootView;
    this.avatarStack = avatarStack;
    this.avatarImage = avatarImage;
    this.primaryText = primaryText;
    this.secondaryText = secondaryText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemInteractionCommentAggregateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemInteractionCommentAggregateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated against parent only for layout parameters and is not attached by the
    // inflater. The addView below is the sole attach, so attachToParent true with a null parent
    // fails there.
    View root = inflater.inflate(LayoutIds2.item_interaction_comment_aggregate, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemInteractionCommentAggregateBinding bind(@NonNull View rootView) {
    // The id of the last lookup is kept so a missing view can be reported by name.
    int id;
    missingId: {
      id = ResourceIds.avatarStack;
      InteractionAvatarStackView avatarStack = (InteractionAvatarStackView) ViewBindings.findChildViewById(rootView, id);
      if (avatarStack == null) {
        break missingId;
      }

      id = ResourceIds.coverImage;
      ShapeableImageView avatarImage = ViewBindings.findChildViewById(rootView, id);
      if (avatarImage == null) {
        break missingId;
      }

      id = ResourceIds.summaryText;
      TextView primaryText = ViewBindings.findChildViewById(rootView, id);
      if (primaryText == null) {
        break missingId;
      }

      id = ResourceIds.detailText;
      TextView secondaryText = ViewBindings.findChildViewById(rootView, id);
      if (secondaryText == null) {
        break missingId;
      }

      return new ItemInteractionCommentAggregateBinding((ConstraintLayout) rootView, avatarStack,
          avatarImage, primaryText, secondaryText);
    }
    // Reached only through a break, when id holds the first failed lookup. For example, if the
    // avatar stack was found but ResourceIds.coverImage was not, id is coverImage and later ids
    // are never checked. getResourceName turns the id into a full package:type/entry name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
