/*
 * Gives typed access to the fragment_app_chat_settings layout, a LinearLayout root with fifteen
 * children. The children are three ImageViews, four inner LinearLayouts, a FrameLayout, a
 * NestedScrollView and six TextViews, whose names fall into notification, sound and vibrate
 * groups. inflate creates the tree and hands its root to bind, which resolves all fifteen ids in
 * field order. bind throws a NullPointerException naming the first id that is absent. The
 * constructor just stores the results in final fields, and the binding holds no listeners or state
 * beyond those references.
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
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentAppChatSettingsBinding implements ViewBinding {
  /**
   * bind casts its argument to LinearLayout for this field, so the layout's top element must be
   * that class.
   */
  @NonNull
  public final LinearLayout rootView;

  /**
   * These three are typed as plain ImageView, so the binding exposes no checked state for them;
   * any such state lives in the code that uses the binding.
   */
  @NonNull
  public final ImageView ivNotificationSwitch;

  @NonNull
  public final ImageView ivSoundSwitch;

  @NonNull
  public final ImageView ivVibrateSwitch;

  /**
   * llNotification, llSound and llVibrate are typed LinearLayout, as is contentContainer. The
   * declared types must match the views in the layout, since the lookups cast to them.
   */
  @NonNull
  public final LinearLayout llNotification;

  @NonNull
  public final FrameLayout flHeader;

  @NonNull
  public final LinearLayout llSound;

  @NonNull
  public final LinearLayout contentContainer;

  @NonNull
  public final LinearLayout llVibrate;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final TextView tvNotificationTitle;

  @NonNull
  public final TextView tvNotificationDesc;

  @NonNull
  public final TextView tvSoundTitle;

  @NonNull
  public final TextView tvSoundDesc;

  @NonNull
  public final TextView tvVibrateTitle;

  @NonNull
  public final TextView tvVibrateDesc;

  /**
   * Takes sixteen parameters in field order. The three ImageViews and the six TextViews share
   * types, so arguments swapped among them still compile but bind the wrong views.
   */
  public FragmentAppChatSettingsBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivNotificationSwitch, @NonNull ImageView ivSoundSwitch,
      @NonNull ImageView ivVibrateSwitch, @NonNull LinearLayout llNotification,
      @NonNull FrameLayout flHeader, @NonNull LinearLayout llSound,
      @NonNull LinearLayout contentContainer, @NonNull LinearLayout llVibrate,
      @NonNull NestedScrollView scrollView, @NonNull TextView tvNotificationTitle,
      @NonNull TextView tvNotificationDesc, @NonNull TextView tvSoundTitle,
      @NonNull TextView tvSoundDesc, @NonNull TextView tvVibrateTitle,
      @NonNull TextView tvVibrateDesc) {
    this.rootView = rootView;
    this.ivNotificationSwitch = ivNotificationSwitch;
    this.ivSoundSwitch = ivSoundSwitch;
    this.ivVibrateSwitch = ivVibrateSwitch;
    this.llNotification = llNotification;
    this.flHeader = flHeader;
    this.llSound = llSound;
    this.contentContainer = contentContainer;
    this.llVibrate = llVibrate;
    this.scrollView = scrollView;
    this.tvNotificationTitle = tvNotificationTitle;
    this.tvNotificationDesc = tvNotificationDesc;
    this.tvSoundTitle = tvSoundTitle;
    this.tvSoundDesc = tvSoundDesc;
    this.tvVibrateTitle = tvVibrateTitle;
    this.tvVibrateDesc = tvVibrateDesc;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAppChatSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAppChatSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the returned view is the layout's own root, which bind casts;
    // layout params still come from parent when one is given.
    View root = inflater.inflate(LayoutIds2.fragment_app_chat_settings, parent, false);
    // When attachToParent is true, parent must be non-null because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAppChatSettingsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // Storing the constant in id before each search is what lets the code after the block report
    // the right view; the lookups run in field order.
    missingId: {
      id = ResourceIds.iv_notification_switch;
      ImageView ivNotificationSwitch = ViewBindings.findChildViewById(rootView, id);
      if (ivNotificationSwitch == null) {
        break missingId;
      }

      id = ResourceIds.iv_sound_switch;
      ImageView ivSoundSwitch = ViewBindings.findChildViewById(rootView, id);
      if (ivSoundSwitch == null) {
        break missingId;
      }

      id = ResourceIds.iv_vibrate_switch;
      ImageView ivVibrateSwitch = ViewBindings.findChildViewById(rootView, id);
      if (ivVibrateSwitch == null) {
        break missingId;
      }

      id = ResourceIds.ll_notification;
      LinearLayout llNotification = ViewBindings.findChildViewById(rootView, id);
      if (llNotification == null) {
        break missingId;
      }

      id = ResourceIds.fl_header;
      FrameLayout flHeader = ViewBindings.findChildViewById(rootView, id);
      if (flHeader == null) {
        break missingId;
      }

      id = ResourceIds.ll_sound;
      LinearLayout llSound = ViewBindings.findChildViewById(rootView, id);
      if (llSound == null) {
        break missingId;
      }

      id = ResourceIds.content_container;
      // This is a LinearLayout here, whereas the add-friend binding types the same
      // content_container id as FrameLayout. Each binding casts according to its own layout, and a
      // mismatch throws ClassCastException at this assignment.
      LinearLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = ResourceIds.ll_vibrate;
      LinearLayout llVibrate = ViewBindings.findChildViewById(rootView, id);
      if (llVibrate == null) {
        break missingId;
      }

      id = ResourceIds.scroll_view;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = ResourceIds.tv_notification_title;
      TextView tvNotificationTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvNotificationTitle == null) {
        break missingId;
      }

      id = ResourceIds.tv_notification_desc;
      TextView tvNotificationDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvNotificationDesc == null) {
        break missingId;
      }

      id = ResourceIds.tv_sound_title;
      TextView tvSoundTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSoundTitle == null) {
        break missingId;
      }

      id = ResourceIds.tv_sound_desc;
      TextView tvSoundDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvSoundDesc == null) {
        break missingId;
      }

      id = ResourceIds.tv_vibrate_title;
      TextView tvVibrateTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvVibrateTitle == null) {
        break missingId;
      }

      id = ResourceIds.tv_vibrate_desc;
      TextView tvVibrateDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvVibrateDesc == null) {
        break missingId;
      }

      // This runs only when all fifteen lookups found a view; the cast of rootView can still throw
      // if the root is not a LinearLayout.
      return new FragmentAppChatSettingsBinding((LinearLayout) rootView, ivNotificationSwitch,
          ivSoundSwitch, ivVibrateSwitch, llNotification, flHeader, llSound, contentContainer,
          llVibrate, scrollView, tvNotificationTitle, tvNotificationDesc, tvSoundTitle, tvSoundDesc,
          tvVibrateTitle, tvVibrateDesc);
    }
    // getResourceName turns id into its full name, such as the tv_vibrate_desc entry if only that
    // last lookup failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
