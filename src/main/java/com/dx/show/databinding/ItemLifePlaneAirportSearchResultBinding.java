/*
 * Gives typed access to the airport search result item, a ConstraintLayout root with three
 * TextViews. Callers inflate through either overload or bind an existing view. Either way bind
 * checks all three TextViews before it builds the object, so a layout that only partly matches
 * never yields a binding.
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

public final class ItemLifePlaneAirportSearchResultBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView firstText;

  @NonNull
  public final TextView secondText;

  @NonNull
  public final TextView thirdText;

  public ItemLifePlaneAirportSearchResultBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView firstText, @NonNull TextView secondText, @NonNull TextView thirdText) {
    this.rootView = rootView;
    this.firstText = firstText;
    this.secondText = secondText;
    this.thirdText = thirdText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLifePlaneAirportSearchResultBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with a null parent and no attach, so the caller places the returned root
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLifePlaneAirportSearchResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false and then calling addView gives the same tree as attaching. The
    // difference is that the inflater returns the inflated root itself rather than the parent, and
    // bind needs that root.
    View root = inflater.inflate(LayoutIds2.item_life_plane_airport_search_result, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLifePlaneAirportSearchResultBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run first, second, then third text. When several are absent the message names the
    // earliest in that order; with only airport_result_third_text present, for example, it reports
    // airport_result_first_text.
    missingId: {
      id = ResourceIds.airport_result_first_text;
      TextView firstText = ViewBindings.findChildViewById(rootView, id);
      if (firstText == null) {
        break missingId;
      }

      id = ResourceIds.airport_result_second_text;
      TextView secondText = ViewBindings.findChildViewById(rootView, id);
      if (secondText == null) {
        break missingId;
      }

      id = ResourceIds.airport_result_third_text;
      TextView thirdText = ViewBindings.findChildViewById(rootView, id);
      if (thirdText == null) {
        break missingId;
      }

      return new ItemLifePlaneAirportSearchResultBinding((ConstraintLayout) rootView, firstText,
          secondText, thirdText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
