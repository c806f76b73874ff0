/*
 * Binds the contacts header layout to typed fields. inflate loads the layout and passes the root
 * to bind. bind makes fifteen child lookups in field order, with six images, four rows, two
 * badges, two names and a spacer, plus one cast of the root to LinearLayout stored as container.
 * Binding succeeds only when every child exists with the expected class. Otherwise bind stops at
 * the first absent id and throws a NullPointerException naming it, or fails with
 * ClassCastException on a type mismatch. The constructor stores each argument in the field of the
 * same name.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dx.show.ui.widgets.MessageBadgeView;

public final class LayoutContactsHeaderBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ImageView imageOne;

  @NonNull
  public final ImageView imageTwo;

  @NonNull
  public final ImageView imageThree;

  @NonNull
  public final ImageView imageFour;

  @NonNull
  public final ImageView imageFive;

  @NonNull
  public final ImageView imageSix;

  /**
   * Same object as rootView; bind fills it from a cast of the root, not from a child lookup.
   */
  @NonNull
  public final LinearLayout container;

  @NonNull
  public final ConstraintLayout rowOne;

  @NonNull
  public final ConstraintLayout rowTwo;

  @NonNull
  public final ConstraintLayout rowThree;

  /**
   * rowFour is a LinearLayout while the other three rows are ConstraintLayouts. The view with
   * contacts_row_four must be of that class, or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final LinearLayout rowFour;

  /**
   * bind assigns the lookup result to MessageBadgeView, so a view of another class under that id
   * throws ClassCastException.
   */
  @NonNull
  public final MessageBadgeView badgeOne;

  @NonNull
  public final TextView nameOne;

  @NonNull
  public final MessageBadgeView badgeTwo;

  @NonNull
  public final TextView nameTwo;

  @NonNull
  public final Space spacer;

  public LayoutContactsHeaderBinding(@NonNull LinearLayout rootView, @NonNull ImageView imageOne,
      @NonNull ImageView imageTwo, @NonNull ImageView imageThree, @NonNull ImageView imageFour,
      @NonNull ImageView imageFive, @NonNull ImageView imageSix, @NonNull LinearLayout container,
      @NonNull ConstraintLayout rowOne, @NonNull ConstraintLayout rowTwo,
      @NonNull ConstraintLayout rowThree, @NonNull LinearLayout rowFour,
      @NonNull MessageBadgeView badgeOne, @NonNull TextView nameOne,
      @NonNull MessageBadgeView badgeTwo, @NonNull TextView nameTwo, @NonNull Space spacer) {
    this.rootView = rootView;
    this.imageOne = imageOne;
    this.imageTwo = imageTwo;
    this.imageThree = imageThree;
    this.imageFour = imageFour;
    this.imageFive = imageFive;
    this.imageSix = imageSix;
    this.container = container;
    this.rowOne = rowOne;
    this.rowTwo = rowTwo;
    this.rowThree = rowThree;
    this.rowFour = rowFour;
    this.badgeOne = badgeOne;
    this.nameOne = nameOne;
    this.badgeTwo = badgeTwo;
    this.nameTwo = nameTwo;
    this.spacer = spacer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutContactsHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutContactsHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed for layout parameters only, and attaching is done by the addView below.
    // A null parent therefore fails there only when attachToParent is true.
    View root = inflater.inflate(LayoutIds2.layout_contacts_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutContactsHeaderBinding bind(@NonNull View rootView) {
    int id;
    // Leaves the block with the id of the first missing child view.
    missingId: {
      // Example: if contacts_image_three is missing, images one and two are found. id is then
      // contacts_image_three when the block is left, the message names it, and no later id is
      // checked.
      id = ResourceIds.contacts_image_one;
      ImageView imageOne = ViewBindings.findChildViewById(rootView, id);
      if (imageOne == null) {
        break missingId;
      }

      id = ResourceIds.contacts_image_two;
      ImageView imageTwo = ViewBindings.findChildViewById(rootView, id);
      if (imageTwo == null) {
        break missingId;
      }

      id = ResourceIds.contacts_image_three;
      ImageView imageThree = ViewBindings.findChildViewById(rootView, id);
      if (imageThree == null) {
        break missingId;
      }

      id = ResourceIds.contacts_image_four;
      ImageView imageFour = ViewBindings.findChildViewById(rootView, id);
      if (imageFour == null) {
        break missingId;
      }

      id = ResourceIds.contacts_image_five;
      ImageView imageFive = ViewBindings.findChildViewById(rootView, id);
      if (imageFive == null) {
        break missingId;
      }

      id = ResourceIds.contacts_image_six;
      ImageView imageSix = ViewBindings.findChildViewById(rootView, id);
      if (imageSix == null) {
        break missingId;
      }

      // This cast runs only after all six image lookups succeed. A root that is not a LinearLayout
      // but lacks an image reports the missing image instead of a ClassCastException.
      LinearLayout container = (LinearLayout) rootView;

      id = ResourceIds.contacts_row_one;
      ConstraintLayout rowOne = ViewBindings.findChildViewById(rootView, id);
      if (rowOne == null) {
        break missingId;
      }

      id = ResourceIds.contacts_row_two;
      ConstraintLayout rowTwo = ViewBindings.findChildViewById(rootView, id);
      if (rowTwo == null) {
        break missingId;
      }

      id = ResourceIds.contacts_row_three;
      ConstraintLayout rowThree = ViewBindings.findChildViewById(rootView, id);
      if (rowThree == null) {
        break missingId;
      }

      // Unlike the three rows before it, this lookup assigns to LinearLayout, matching the rowFour
      // field.
      id = ResourceIds.contacts_row_four;
      LinearLayout rowFour = ViewBindings.findChildViewById(rootView, id);
      if (rowFour == null) {
        break missingId;
      }

      id = ResourceIds.contacts_badge_one;
      MessageBadgeView badgeOne = ViewBindings.findChildViewById(rootView, id);
      if (badgeOne == null) {
        break missingId;
      }

      id = ResourceIds.contacts_name_one;
      TextView nameOne = ViewBindings.findChildViewById(rootView, id);
      if (nameOne == null) {
        break missingId;
      }

      id = ResourceIds.contacts_badge_two;
      MessageBadgeView badgeTwo = ViewBindings.findChildViewById(rootView, id);
      if (badgeTwo == null) {
        break missingId;
      }

      id = ResourceIds.contacts_name_two;
      TextView nameTwo = ViewBindings.findChildViewById(rootView, id);
      if (nameTwo == null) {
        break missingId;
      }

      // This is the last lookup. Reaching the return means all fifteen children were found.
      id = ResourceIds.contacts_header_spacer;
      Space spacer = ViewBindings.findChildViewById(rootView, id);
      if (spacer == null) {
        break missingId;
      }

      // Arguments are positional, and several share a type: six ImageViews, three
      // ConstraintLayouts, two MessageBadgeViews and two TextViews. Swapping two of the same type
      // still compiles but binds the wrong views, so this order must match the constructor's
      // parameters.
      return new LayoutContactsHeaderBinding((LinearLayout) rootView, imageOne, imageTwo,
          imageThree, imageFour, imageFive, imageSix, container, rowOne, rowTwo, rowThree, rowFour,
          badgeOne, nameOne, badgeTwo, nameTwo, spacer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
