/*
 * Gives typed access to the views of one item layout rooted in a ConstraintLayout. inflate builds
 * the view tree from the layout resource and calls bind, which looks up 11 child views by id. If
 * one is missing, bind stops and throws with that id's resource name; otherwise it passes all of
 * them to the constructor. getRoot returns the root that bind cast.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemShortDramaRankBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final CardView cardRank;

  @NonNull
  public final ImageView imageRank;

  @NonNull
  public final ConstraintLayout containerCover;

  @NonNull
  public final LinearLayout containerLeft;

  @NonNull
  public final LinearLayout containerRight;

  /**
   * Looked up in bind under the id named description, the same id name the player-page binding
   * uses for its description view, not one derived from this field's name.
   */
  @NonNull
  public final TextView textRankNumber;

  @NonNull
  public final TextView textName;

  @NonNull
  public final TextView textPlayCount;

  @NonNull
  public final TextView textDesc;

  @NonNull
  public final TextView textTag;

  @NonNull
  public final TextView textAction;

  /**
   * Stores the references without null checks. Six parameters are TextView and two are
   * LinearLayout, so the argument order must follow the field list exactly.
   */
  public ItemShortDramaRankBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardView cardRank, @NonNull ImageView imageRank,
      @NonNull ConstraintLayout containerCover, @NonNull LinearLayout containerLeft,
      @NonNull LinearLayout containerRight, @NonNull TextView textRankNumber,
      @NonNull TextView textName, @NonNull TextView textPlayCount, @NonNull TextView textDesc,
      @NonNull TextView textTag, @NonNull TextView textAction) {
    this.rootView = rootView;
    this.cardRank = cardRank;
    this.imageRank = imageRank;
    this.containerCover = containerCover;
    this.containerLeft = containerLeft;
    this.containerRight = containerRight;
    this.textRankNumber = textRankNumber;
    this.textName = textName;
    this.textPlayCount = textPlayCount;
    this.textDesc = textDesc;
    this.textTag = textTag;
    this.textAction = textAction;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemShortDramaRankBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root element's layout_ attributes are not turned into layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemShortDramaRankBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only for layout params; the root is attached by addView below when
    // attachToParent is true.
    View root = inflater.inflate(LayoutIds2.item_short_drama_rank, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemShortDramaRankBinding bind(@NonNull View rootView) {
    int id;
    // Each step records id before searching, so after a break id names the first view that is
    // absent, in this order.
    missingId: {
      id = ResourceIds.card_rank;
      // The lookup searches only rootView's descendants and casts to CardView, so a view of
      // another class under card_rank throws ClassCastException.
      CardView cardRank = ViewBindings.findChildViewById(rootView, id);
      if (cardRank == null) {
        break missingId;
      }

      id = ResourceIds.image_rank;
      ImageView imageRank = ViewBindings.findChildViewById(rootView, id);
      if (imageRank == null) {
        break missingId;
      }

      id = ResourceIds.container_cover;
      ConstraintLayout containerCover = ViewBindings.findChildViewById(rootView, id);
      if (containerCover == null) {
        break missingId;
      }

      id = ResourceIds.container_left;
      LinearLayout containerLeft = ViewBindings.findChildViewById(rootView, id);
      if (containerLeft == null) {
        break missingId;
      }

      id = ResourceIds.container_right;
      LinearLayout containerRight = ViewBindings.findChildViewById(rootView, id);
      if (containerRight == null) {
        break missingId;
      }

      id = ResourceIds.description;
      TextView textRankNumber = ViewBindings.findChildViewById(rootView, id);
      if (textRankNumber == null) {
        break missingId;
      }

      id = ResourceIds.text_name;
      TextView textName = ViewBindings.findChildViewById(rootView, id);
      if (textName == null) {
        break missingId;
      }

      id = ResourceIds.text_play_count;
      TextView textPlayCount = ViewBindings.findChildViewById(rootView, id);
      if (textPlayCount == null) {
        break missingId;
      }

      id = ResourceIds.text_desc;
      TextView textDesc = ViewBindings.findChildViewById(rootView, id);
      if (textDesc == null) {
        break missingId;
      }

      id = ResourceIds.text_tag;
      TextView textTag = ViewBindings.findChildViewById(rootView, id);
      if (textTag == null) {
        break missingId;
      }

      id = ResourceIds.text_action;
      TextView textAction = ViewBindings.findChildViewById(rootView, id);
      if (textAction == null) {
        break missingId;
      }

      // The root cast requires a ConstraintLayout. Any other root class throws ClassCastException
      // here rather than the missing-id error.
      return new ItemShortDramaRankBinding((ConstraintLayout) rootView, cardRank, imageRank,
          containerCover, containerLeft, containerRight, textRankNumber, textName, textPlayCount,
          textDesc, textTag, textAction);
    }
    // Resolves the failed id to its resource name for the message; no binding is returned.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
