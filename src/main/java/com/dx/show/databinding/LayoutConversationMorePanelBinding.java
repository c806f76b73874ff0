/*
 * Gives typed access to the conversation more panel: an icon, a label and eight LinearLayout
 * items. Inflating LayoutIds2.layoutConversationMorePanel leads to bind, which resolves ten
 * children by id in a fixed order and stops at the first one absent. panelContainer is not a
 * lookup but the root LinearLayout itself, so it and rootView are the same object. Any field may
 * be used directly once a binding exists, since bind only constructs one after every lookup
 * succeeds.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class LayoutConversationMorePanelBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ImageView iconView;

  @NonNull
  public final LinearLayout cameraItem;

  @NonNull
  public final LinearLayout albumItem;

  @NonNull
  public final LinearLayout videoItem;

  @NonNull
  public final LinearLayout locationItem;

  @NonNull
  public final LinearLayout redPacketItem;

  @NonNull
  public final LinearLayout transferItem;

  @NonNull
  public final LinearLayout cardItem;

  @NonNull
  public final LinearLayout panelContainer;

  @NonNull
  public final LinearLayout fileItem;

  @NonNull
  public final TextView labelText;

  /**
   * Stores the views as given, without checks; bind is the path that ensures each one was found.
   */
  public LayoutConversationMorePanelBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView iconView, @NonNull LinearLayout cameraItem,
      @NonNull LinearLayout albumItem, @NonNull LinearLayout videoItem,
      @NonNull LinearLayout locationItem, @NonNull LinearLayout redPacketItem,
      @NonNull LinearLayout transferItem, @NonNull LinearLayout cardItem,
      @NonNull LinearLayout panelContainer, @NonNull LinearLayout fileItem,
      @NonNull TextView labelText) {
    this.rootView = rootView;
    this.iconView = iconView;
    this.cameraItem = cameraItem;
    this.albumItem = albumItem;
    this.videoItem = videoItem;
    this.locationItem = locationItem;
    this.redPacketItem = redPacketItem;
    this.transferItem = transferItem;
    this.cardItem = cardItem;
    this.panelContainer = panelContainer;
    this.fileItem = fileItem;
    this.labelText = labelText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutConversationMorePanelBinding inflate(@NonNull LayoutInflater inflater) {
    // A shortcut with no parent, so the result is detached and has no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutConversationMorePanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is forced to false so the inflater returns the layout root rather than the parent.
    // The branch below adds it when asked, which needs a non-null parent.
    View root = inflater.inflate(LayoutIds2.layoutConversationMorePanel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutConversationMorePanelBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its id.
    int id;
    missingId: {
      // Lookups run top to bottom and id is reassigned before each one, so a failure reports the
      // id of the view that was actually missing.
      id = ResourceIds.iconView;
      ImageView iconView = ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      id = ResourceIds.cameraItem;
      LinearLayout cameraItem = ViewBindings.findChildViewById(rootView, id);
      if (cameraItem == null) {
        break missingId;
      }

      id = ResourceIds.albumItem;
      LinearLayout albumItem = ViewBindings.findChildViewById(rootView, id);
      if (albumItem == null) {
        break missingId;
      }

      id = ResourceIds.videoItem;
      LinearLayout videoItem = ViewBindings.findChildViewById(rootView, id);
      if (videoItem == null) {
        break missingId;
      }

      id = ResourceIds.locationItem;
      LinearLayout locationItem = ViewBindings.findChildViewById(rootView, id);
      if (locationItem == null) {
        break missingId;
      }

      id = ResourceIds.redPacketItem;
      LinearLayout redPacketItem = ViewBindings.findChildViewById(rootView, id);
      if (redPacketItem == null) {
        break missingId;
      }

      id = ResourceIds.transferItem;
      LinearLayout transferItem = ViewBindings.findChildViewById(rootView, id);
      if (transferItem == null) {
        break missingId;
      }

      id = ResourceIds.cardItem;
      LinearLayout cardItem = ViewBindings.findChildViewById(rootView, id);
      if (cardItem == null) {
        break missingId;
      }

      // The container is the root itself and needs no search, so it sits between cardItem and
      // fileItem without a break. The cast requires the root to be a LinearLayout.
      LinearLayout panelContainer = (LinearLayout) rootView;

      id = ResourceIds.fileItem;
      LinearLayout fileItem = ViewBindings.findChildViewById(rootView, id);
      if (fileItem == null) {
        break missingId;
      }

      id = ResourceIds.labelText;
      TextView labelText = ViewBindings.findChildViewById(rootView, id);
      if (labelText == null) {
        break missingId;
      }

      return new LayoutConversationMorePanelBinding((LinearLayout) rootView, iconView, cameraItem,
          albumItem, videoItem, locationItem, redPacketItem, transferItem, cardItem, panelContainer,
          fileItem, labelText);
    }
    // If iconView through cardItem are present but fileItem is absent, id equals
    // ResourceIds.fileItem here and labelText is never searched. getResourceName turns that id
    // into the name shown in the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
