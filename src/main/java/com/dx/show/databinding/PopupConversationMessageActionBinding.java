/*
 * Holds direct, final references to the views of the conversation message action popup: a title
 * text and nine option rows, all under a LinearLayout root. Both inflate methods build the layout
 * and pass its root to bind. bind looks up each child by id in a fixed order. It either builds the
 * holder with all ten views or throws on the first one that is absent. After construction, callers
 * read the fields without any further view lookups.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class PopupConversationMessageActionBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final LinearLayout conversationFifthOption;

  @NonNull
  public final LinearLayout conversationFirstOption;

  @NonNull
  public final LinearLayout conversationFourthOption;

  @NonNull
  public final LinearLayout conversationNinthOption;

  @NonNull
  public final LinearLayout conversationSecondOption;

  @NonNull
  public final LinearLayout conversationSeventhOption;

  @NonNull
  public final LinearLayout conversationSixthOption;

  @NonNull
  public final LinearLayout conversationThirdOption;

  @NonNull
  public final TextView conversationTitleText;

  /**
   * Eighth option row. Unlike the other rows, its name has no conversation prefix, so refer to it
   * exactly as eighthOption.
   */
  @NonNull
  public final LinearLayout eighthOption;

  /**
   * Stores the references without checking them. Parameters run from the first to the ninth option
   * and then the title, which is not the field declaration order, so the call in bind must pass
   * arguments in this sequence.
   */
  public PopupConversationMessageActionBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout conversationFirstOption, @NonNull LinearLayout conversationSecondOption,
      @NonNull LinearLayout conversationThirdOption,
      @NonNull LinearLayout conversationFourthOption,
      @NonNull LinearLayout conversationFifthOption,
      @NonNull LinearLayout conversationSixthOption,
      @NonNull LinearLayout conversationSeventhOption,
      @NonNull LinearLayout eighthOption, @NonNull LinearLayout conversationNinthOption,
      @NonNull TextView conversationTitleText) {
    this.rootView = rootView;
    this.conversationFirstOption = conversationFirstOption;
    this.conversationSecondOption = conversationSecondOption;
    this.conversationThirdOption = conversationThirdOption;
    this.conversationFourthOption = conversationFourthOption;
    this.conversationFifthOption = conversationFifthOption;
    this.conversationSixthOption = conversationSixthOption;
    this.conversationSeventhOption = conversationSeventhOption;
    this.eighthOption = eighthOption;
    this.conversationNinthOption = conversationNinthOption;
    this.conversationTitleText = conversationTitleText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupConversationMessageActionBinding inflate(
      @NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout params from a container and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupConversationMessageActionBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root. Attachment
    // is always false here, so the root of the layout is returned rather than the parent, and
    // attaching happens on the next lines. Passing attachToParent as true therefore needs a
    // non-null parent.
    View root = inflater.inflate(LayoutIds2.popupConversationMessageAction, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupConversationMessageActionBinding bind(@NonNull View rootView) {
    int id;
    // Labeled block: each failed lookup breaks out while id still holds the id just searched, so
    // the message below names the first missing view. For example, if the first option is found
    // but ResourceIds.secondOptionId is not, the message names that id and the later views are
    // never looked up.
    missingId: {
      id = ResourceIds.conversationFirstOptionId;
      // findChildViewById searches below rootView and returns null when no child carries the id.
      // The assignment then casts to the declared type, which throws ClassCastException if a view
      // of another type has that id.
      LinearLayout conversationFirstOption = ViewBindings.findChildViewById(rootView, id);
      if (conversationFirstOption == null) {
        break missingId;
      }

      id = ResourceIds.secondOptionId;
      LinearLayout conversationSecondOption = ViewBindings.findChildViewById(rootView, id);
      if (conversationSecondOption == null) {
        break missingId;
      }

      id = ResourceIds.conversationThirdOptionId;
      LinearLayout conversationThirdOption = ViewBindings.findChildViewById(rootView, id);
      if (conversationThirdOption == null) {
        break missingId;
      }

      id = ResourceIds.conversationFourthOptionId;
      LinearLayout conversationFourthOption = ViewBindings.findChildViewById(rootView, id);
      if (conversationFourthOption == null) {
        break missingId;
      }

      id = ResourceIds.fifthOptionId;
      LinearLayout conversationFifthOption = ViewBindings.findChildViewById(rootView, id);
      if (conversationFifthOption == null) {
        break missingId;
      }

      id = ResourceIds.sixthOptionId;
      LinearLayout conversationSixthOption = ViewBindings.findChildViewById(rootView, id);
      if (conversationSixthOption == null) {
        break missingId;
      }

      id = ResourceIds.seventhOptionId;
      LinearLayout conversationSeventhOption = ViewBindings.findChildViewById(rootView, id);
      if (conversationSeventhOption == null) {
        break missingId;
      }

      id = ResourceIds.eighthOptionId;
      LinearLayout eighthOption = ViewBindings.findChildViewById(rootView, id);
      if (eighthOption == null) {
        break missingId;
      }

      id = ResourceIds.ninthOptionId;
      LinearLayout conversationNinthOption = ViewBindings.findChildViewById(rootView, id);
      if (conversationNinthOption == null) {
        break missingId;
      }

      id = ResourceIds.conversationTitleTextId;
      TextView conversationTitleText = ViewBindings.findChildViewById(rootView, id);
      if (conversationTitleText == null) {
        break missingId;
      }

      // Reached only when all ten lookups succeeded. The cast throws ClassCastException if the
      // root of the layout is not a LinearLayout.
      return new PopupConversationMessageActionBinding((LinearLayout) rootView,
          conversationFirstOption, conversationSecondOption, conversationThirdOption,
          conversationFourthOption, conversationFifthOption, conversationSixthOption,
          conversationSeventhOption, eighthOption, conversationNinthOption, conversationTitleText);
    }
    // Reached only through a break; it turns the numeric id into its resource name so the failure
    // is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
