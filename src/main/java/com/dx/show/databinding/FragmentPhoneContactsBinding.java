/*
 * Binds the phone-contacts fragment layout, whose root is a MotionLayout, to typed references for
 * a search field, two icons, two frames, a nested MotionLayout, a list, a scroll container, a side
 * bar and a hint text. inflate builds the tree and hands its root to bind, which resolves ids in a
 * fixed order. It throws a NullPointerException naming the first id not found. bind stores the
 * root in two fields, rootMotionLayout and motionOverlay, so both refer to the same view object.
 */
package com.dx.show.databinding;

import app.resources.ResourceIds;
import app.resources.LayoutIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dx.show.ui.widgets.SideBarView;

public final class FragmentPhoneContactsBinding implements ViewBinding {
  @NonNull
  public final MotionLayout rootMotionLayout;

  /**
   * Typed as AppCompatEditText, so the view under contactSearchInput must be that class or a
   * subclass, or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final AppCompatEditText searchInput;

  @NonNull
  public final ImageView firstIcon;

  @NonNull
  public final ImageView secondIcon;

  @NonNull
  public final FrameLayout firstFrame;

  @NonNull
  public final FrameLayout secondFrame;

  @NonNull
  public final MotionLayout motionContent;

  /**
   * bind sets this to the root view itself rather than to a child, so changes made through it
   * affect the whole layout.
   */
  @NonNull
  public final MotionLayout motionOverlay;

  @NonNull
  public final RecyclerView contactList;

  @NonNull
  public final NestedScrollView scrollContainer;

  @NonNull
  public final SideBarView sideBar;

  @NonNull
  public final TextView hintText;

  /**
   * The overlay is accepted as a separate parameter, but bind passes the same MotionLayout for
   * both it and the root.
   */
  public FragmentPhoneContactsBinding(@NonNull MotionLayout rootView,
      @NonNull AppCompatEditText searchInput, @NonNull ImageView firstIcon,
      @NonNull ImageView secondIcon, @NonNull FrameLayout firstFrame,
      @NonNull FrameLayout secondFrame, @NonNull MotionLayout motionContent,
      @NonNull MotionLayout motionOverlay, @NonNull RecyclerView contactList,
      @NonNull NestedScrollView scrollContainer, @NonNull SideBarView sideBar,
      @NonNull TextView hintText) {
    this.rootMotionLayout = rootView;
    this.searchInput = searchInput;
    this.firstIcon = firstIcon;
    this.secondIcon = secondIcon;
    this.firstFrame = firstFrame;
    this.secondFrame = secondFrame;
    this.motionContent = motionContent;
    this.motionOverlay = motionOverlay;
    this.contactList = contactList;
    this.scrollContainer = scrollContainer;
    this.sideBar = sideBar;
    this.hintText = hintText;
  }

  @Override
  @NonNull
  public MotionLayout getRoot() {
    return rootMotionLayout;
  }

  @NonNull
  public static FragmentPhoneContactsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPhoneContactsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the MotionLayout root that bind casts; attaching
    // is done afterwards with addView when requested.
    View root = inflater.inflate(LayoutIds.fragmentPhoneContacts, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPhoneContactsBinding bind(@NonNull View rootView) {
    int id;
    // Each null result breaks to the throw after this block, skipping the rest of the lookups and
    // the constructor.
    missingId: {
      id = ResourceIds.contactSearchInput;
      AppCompatEditText searchInput = ViewBindings.findChildViewById(rootView, id);
      if (searchInput == null) {
        break missingId;
      }

      id = ResourceIds.leadingImage;
      ImageView firstIcon = ViewBindings.findChildViewById(rootView, id);
      if (firstIcon == null) {
        break missingId;
      }

      id = ResourceIds.contactsImage;
      ImageView secondIcon = ViewBindings.findChildViewById(rootView, id);
      if (secondIcon == null) {
        break missingId;
      }

      id = ResourceIds.leadingContainer;
      FrameLayout firstFrame = ViewBindings.findChildViewById(rootView, id);
      if (firstFrame == null) {
        break missingId;
      }

      id = ResourceIds.trailingContainer;
      FrameLayout secondFrame = ViewBindings.findChildViewById(rootView, id);
      if (secondFrame == null) {
        break missingId;
      }

      id = ResourceIds.contactsMotion;
      // contactsMotion is a descendant MotionLayout, distinct from the root, stored as
      // motionContent.
      MotionLayout motionContent = ViewBindings.findChildViewById(rootView, id);
      if (motionContent == null) {
        break missingId;
      }

      // The root view is bound both as the root and as its own motion layout field.
      MotionLayout rootMotionLayout = (MotionLayout) rootView;

      // The root cast above runs in the middle of the lookups. A root that is not a MotionLayout
      // throws ClassCastException before phoneContactsList, scrollContainer, contactsSideBar and
      // contactsHint are checked, even if one of them is also missing.
      id = ResourceIds.phoneContactsList;
      RecyclerView contactList = ViewBindings.findChildViewById(rootView, id);
      if (contactList == null) {
        break missingId;
      }

      id = ResourceIds.scrollContainer;
      NestedScrollView scrollContainer = ViewBindings.findChildViewById(rootView, id);
      if (scrollContainer == null) {
        break missingId;
      }

      id = ResourceIds.contactsSideBar;
      SideBarView sideBar = ViewBindings.findChildViewById(rootView, id);
      if (sideBar == null) {
        break missingId;
      }

      id = ResourceIds.contactsHint;
      TextView hintText = ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      return new FragmentPhoneContactsBinding(rootMotionLayout, searchInput, firstIcon, secondIcon,
          firstFrame, secondFrame, motionContent, rootMotionLayout, contactList, scrollContainer,
          sideBar, hintText);
    }
    // id still holds the lookup that broke out. For a layout lacking only contactsHint it is
    // ResourceIds.contactsHint, and the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
