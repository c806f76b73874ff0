/*
 * Holds typed references to the views of the fragment_mine_settings layout so fragment code can
 * reach them without doing its own lookups. Either inflate overload builds the view tree and hands
 * its root to bind. bind looks up twelve child views by resource id in a fixed order and passes
 * them, with the root, to the constructor. bind can also be called on a tree inflated elsewhere. A
 * binding is created only when every child is found; otherwise bind throws before any object
 * exists, so the public fields are never null.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dx.show.ui.widgets.AvatarView;

/**
 * Every field is final and set once in the constructor, so a binding always refers to the tree it
 * was bound to; a newly inflated tree needs a new binding.
 */
public final class FragmentMineSettingsBinding implements ViewBinding {
  /**
   * The layout's root, which bind casts to FrameLayout; getRoot returns this same object.
   */
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final AvatarView settingsAvatar;

  @NonNull
  public final LinearLayout settingsDeviceArea;

  @NonNull
  public final LinearLayout settingsFeedback;

  @NonNull
  public final FrameLayout settingsHeader;

  @NonNull
  public final LinearLayout settingsLogout;

  @NonNull
  public final LinearLayout settingsNotifBlockedContainer;

  @NonNull
  public final LinearLayout settingsPrivacy;

  @NonNull
  public final FrameLayout settingsProfileContainer;

  @NonNull
  public final LinearLayout settingsRuntimeArea;

  @NonNull
  public final LinearLayout settingsStorage;

  @NonNull
  public final NestedScrollView settingsScroll;

  @NonNull
  public final TextView settingsUserName;

  public FragmentMineSettingsBinding(@NonNull FrameLayout rootView,
      @NonNull AvatarView settingsAvatar, @NonNull LinearLayout settingsDeviceArea,
      @NonNull LinearLayout settingsFeedback, @NonNull FrameLayout settingsHeader,
      @NonNull LinearLayout settingsLogout,
      @NonNull LinearLayout settingsNotifBlockedContainer, @NonNull LinearLayout settingsPrivacy,
      @NonNull FrameLayout settingsProfileContainer,
      @NonNull LinearLayout settingsRuntimeArea, @NonNull LinearLayout settingsStorage,
      @NonNull NestedScrollView settingsScroll, @NonNull TextView settingsUserName) {
    this.rootView = rootView;
    this.settingsAvatar = settingsAvatar;
    this.settingsDeviceArea = settingsDeviceArea;
    this.settingsFeedback = settingsFeedback;
    this.settingsHeader = settingsHeader;
    this.settingsLogout = settingsLogout;
    this.settingsNotifBlockedContainer = settingsNotifBlockedContainer;
    this.settingsPrivacy = settingsPrivacy;
    this.settingsProfileContainer = settingsProfileContainer;
    this.settingsRuntimeArea = settingsRuntimeArea;
    this.settingsStorage = settingsStorage;
    this.settingsScroll = settingsScroll;
    this.settingsUserName = settingsUserName;
  }

  /**
   * Narrows the return type of the ViewBinding method, so callers get a FrameLayout without
   * casting.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMineSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root's XML layout attributes are not resolved against any
    // container and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMineSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so inflate returns the layout's own root rather than
    // parent; a non-null parent still supplies the layout params for that root.
    View root = inflater.inflate(LayoutIds2.fragment_mine_settings, parent, false);
    // Attaching is done by hand after inflation; passing true with a null parent throws
    // NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding right after inflation makes a layout that lacks a required id fail here rather than
    // at first use of the field.
    return bind(root);
  }

  @NonNull
  public static FragmentMineSettingsBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    // id has no initializer, but every break follows an assignment to it, so the compiler accepts
    // reading it on the throw path. Lookups run in field order and the first missing view is
    // reported: if both settings_feedback and settings_logout are absent, the message names
    // settings_feedback.
    missingId: {
      id = ResourceIds.settings_avatar;
      // The generic result is cast to AvatarView at this assignment, so a view of another class
      // under this id throws ClassCastException instead of breaking out.
      AvatarView settingsAvatar = ViewBindings.findChildViewById(rootView, id);
      if (settingsAvatar == null) {
        break missingId;
      }

      id = ResourceIds.settings_device_area;
      LinearLayout settingsDeviceArea = ViewBindings.findChildViewById(rootView, id);
      if (settingsDeviceArea == null) {
        break missingId;
      }

      id = ResourceIds.settings_feedback;
      LinearLayout settingsFeedback = ViewBindings.findChildViewById(rootView, id);
      if (settingsFeedback == null) {
        break missingId;
      }

      id = ResourceIds.header_container;
      FrameLayout settingsHeader = ViewBindings.findChildViewById(rootView, id);
      if (settingsHeader == null) {
        break missingId;
      }

      id = ResourceIds.settings_logout;
      LinearLayout settingsLogout = ViewBindings.findChildViewById(rootView, id);
      if (settingsLogout == null) {
        break missingId;
      }

      id = ResourceIds.settings_notif_blocked_container;
      LinearLayout settingsNotifBlockedContainer = ViewBindings.findChildViewById(rootView, id);
      if (settingsNotifBlockedContainer == null) {
        break missingId;
      }

      id = ResourceIds.body_container;
      LinearLayout settingsPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (settingsPrivacy == null) {
        break missingId;
      }

      id = ResourceIds.settings_profile_container;
      FrameLayout settingsProfileContainer = ViewBindings.findChildViewById(rootView, id);
      if (settingsProfileContainer == null) {
        break missingId;
      }

      id = ResourceIds.settings_runtime_area;
      LinearLayout settingsRuntimeArea = ViewBindings.findChildViewById(rootView, id);
      if (settingsRuntimeArea == null) {
        break missingId;
      }

      id = ResourceIds.settings_storage;
      LinearLayout settingsStorage = ViewBindings.findChildViewById(rootView, id);
      if (settingsStorage == null) {
        break missingId;
      }

      id = ResourceIds.settings_scroll;
      NestedScrollView settingsScroll = ViewBindings.findChildViewById(rootView, id);
      if (settingsScroll == null) {
        break missingId;
      }

      id = ResourceIds.settings_user_name;
      TextView settingsUserName = ViewBindings.findChildViewById(rootView, id);
      if (settingsUserName == null) {
        break missingId;
      }

      // Reached only when all twelve lookups succeeded; the root is cast rather than looked up, so
      // a layout whose root is not a FrameLayout throws ClassCastException here.
      return new FragmentMineSettingsBinding((FrameLayout) rootView, settingsAvatar,
          settingsDeviceArea, settingsFeedback, settingsHeader, settingsLogout,
          settingsNotifBlockedContainer, settingsPrivacy, settingsProfileContainer,
          settingsRuntimeArea, settingsStorage, settingsScroll, settingsUserName);
    }
    // Turns the numeric id into its full resource name (package, type and entry) so the message
    // shows which view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws instead of returning null, so callers never receive a partly bound object.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
