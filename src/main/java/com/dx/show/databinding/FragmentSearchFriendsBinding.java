/*
 * Binds the friend search layout to its root and ten typed child views, including a search input,
 * icons, a MotionLayout and a result list. Callers can inflate the layout themselves or pass an
 * existing root to bind. bind checks the ten lookups one after another and ends at the first one
 * that is missing, throwing with that id's resource name. When all are found, the views go to the
 * constructor in lookup order. Two fields are read from ids whose names differ from the field
 * names.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentSearchFriendsBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout bottomFrame;

  @NonNull
  public final TextView emptyText;

  @NonNull
  public final LinearLayout historyLayout;

  @NonNull
  public final ImageView leftIcon;

  @NonNull
  public final MotionLayout motionLayout;

  @NonNull
  public final AppCompatEditText searchInput;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final ImageView rightIcon;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final FrameLayout topFrame;

  /**
   * This parameter list matches bind's lookup order, starting with searchInput and ending with
   * titleText. It does not match the order in which the fields are declared.
   */
  public FragmentSearchFriendsBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatEditText searchInput, @NonNull ImageView leftIcon,
      @NonNull ImageView rightIcon, @NonNull FrameLayout topFrame,
      @NonNull FrameLayout bottomFrame, @NonNull MotionLayout motionLayout,
      @NonNull LinearLayout historyLayout, @NonNull RecyclerView recyclerView,
      @NonNull TextView emptyText, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.bottomFrame = bottomFrame;
    this.emptyText = emptyText;
    this.historyLayout = historyLayout;
    this.leftIcon = leftIcon;
    this.motionLayout = motionLayout;
    this.searchInput = searchInput;
    this.recyclerView = recyclerView;
    this.rightIcon = rightIcon;
    this.titleText = titleText;
    this.topFrame = topFrame;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSearchFriendsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout parameters from a container and stays
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSearchFriendsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Giving parent to the inflater with attach set to false yields layout parameters suited to
    // parent without adding the view yet. attachToParent true with a null parent makes addView
    // throw.
    View root = inflater.inflate(LayoutIds2.fragmentSearchFriends, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSearchFriendsBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // A null lookup breaks out with id still set, so the exception names the earliest missing
    // view. If both leftIcon and emptyText were missing, leftIcon would be reported.
    missingId: {
      id = ResourceIds.searchInput;
      AppCompatEditText searchInput = ViewBindings.findChildViewById(rootView, id);
      if (searchInput == null) {
        break missingId;
      }

      id = ResourceIds.leftIcon;
      ImageView leftIcon = ViewBindings.findChildViewById(rootView, id);
      if (leftIcon == null) {
        break missingId;
      }

      id = ResourceIds.rightIcon;
      ImageView rightIcon = ViewBindings.findChildViewById(rootView, id);
      if (rightIcon == null) {
        break missingId;
      }

      id = ResourceIds.topFrame;
      FrameLayout topFrame = ViewBindings.findChildViewById(rootView, id);
      if (topFrame == null) {
        break missingId;
      }

      id = ResourceIds.bottomFrame;
      FrameLayout bottomFrame = ViewBindings.findChildViewById(rootView, id);
      if (bottomFrame == null) {
        break missingId;
      }

      id = ResourceIds.motionLayout;
      // The MotionLayout is looked up as a child. Like every lookup here, it has to sit below the
      // root, not be the root itself.
      MotionLayout motionLayout = ViewBindings.findChildViewById(rootView, id);
      if (motionLayout == null) {
        break missingId;
      }

      id = ResourceIds.historyLayout;
      LinearLayout historyLayout = ViewBindings.findChildViewById(rootView, id);
      if (historyLayout == null) {
        break missingId;
      }

      // The list comes from the friendRecyclerView id, so a missing list is reported by that name
      // rather than as recyclerView.
      id = ResourceIds.friendRecyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = ResourceIds.emptyText;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      // titleText is read from the footerText id. A missing title therefore appears in the error
      // as footerText.
      id = ResourceIds.footerText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only after all ten lookups pass. A root of another
      // type throws a ClassCastException here instead of the missing-view message.
      return new FragmentSearchFriendsBinding((ConstraintLayout) rootView, searchInput, leftIcon,
          rightIcon, topFrame, bottomFrame, motionLayout, historyLayout, recyclerView, emptyText,
          titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
