/*
 * Wraps the item_conversation_message layout, whose root is a ChatMessageLayout holding fifteen
 * required children. These are a check box, two avatars, a status icon, two LinearLayouts, an
 * image container, a progress bar and seven text views. Both inflate overloads produce the view
 * tree and pass its root to bind. bind resolves the fifteen children in declaration order and
 * stores each in a final field. The first id that cannot be found stops the lookups, and a
 * NullPointerException is thrown naming it. A returned binding therefore always carries every one
 * of the sixteen views, root included.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dx.show.ui.widgets.AvatarView;
import com.dx.show.ui.widgets.ChatMessageLayout;

public final class ItemConversationMessageBinding implements ViewBinding {
  /**
   * Typed as ChatMessageLayout, so bind rejects any layout whose root is a different class with a
   * ClassCastException.
   */
  @NonNull
  public final ChatMessageLayout rootView;

  @NonNull
  public final AppCompatCheckBox checkBox;

  /**
   * Filled from the message_avatar id. senderAvatar below comes from the separate sender_avatar
   * id.
   */
  @NonNull
  public final AvatarView avatar;

  @NonNull
  public final AvatarView senderAvatar;

  @NonNull
  public final ImageView statusIcon;

  /**
   * Two LinearLayouts are resolved by different ids: content_layout for this field and
   * bubble_layout for the next.
   */
  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final LinearLayout bubbleLayout;

  @NonNull
  public final FrameLayout imageContainer;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * Filled from the sender_name id.
   */
  @NonNull
  public final TextView nameText;

  @NonNull
  public final TextView timeText;

  @NonNull
  public final TextView bodyText;

  @NonNull
  public final TextView replyText;

  @NonNull
  public final TextView quoteText;

  @NonNull
  public final TextView dateText;

  @NonNull
  public final TextView footerText;

  /**
   * Takes every child explicitly, so code that builds a binding without bind must supply fifteen
   * children plus the root.
   */
  public ItemConversationMessageBinding(@NonNull ChatMessageLayout rootView,
      @NonNull AppCompatCheckBox checkBox, @NonNull AvatarView avatar,
      @NonNull AvatarView senderAvatar, @NonNull ImageView statusIcon,
      @NonNull LinearLayout contentLayout, @NonNull LinearLayout bubbleLayout,
      @NonNull FrameLayout imageContainer, @NonNull ProgressBar progressBar,
      @NonNull TextView nameText, @NonNull TextView timeText, @NonNull TextView bodyText,
      @NonNull TextView replyText, @NonNull TextView quoteText, @NonNull TextView dateText,
      @NonNull TextView footerText) {
    this.rootView = rootView;
    this.checkBox = checkBox;
    this.avatar = avatar;
    this.senderAvatar = senderAvatar;
    this.statusIcon = statusIcon;
    this.contentLayout = contentLayout;
    this.bubbleLayout = bubbleLayout;
    this.imageContainer = imageContainer;
    this.progressBar = progressBar;
    this.nameText = nameText;
    this.timeText = timeText;
    this.bodyText = bodyText;
    this.replyText = replyText;
    this.quoteText = quoteText;
    this.dateText = dateText;
    this.footerText = footerText;
  }

  @Override
  @NonNull
  public ChatMessageLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemConversationMessageBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached with no parent, so the caller must attach getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemConversationMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false because true would make inflate return parent, and bind must receive
    // the ChatMessageLayout root.
    View root = inflater.inflate(LayoutIds2.item_conversation_message, parent, false);
    if (attachToParent) {
      // Reached only for attachToParent true, and throws NullPointerException when parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemConversationMessageBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first one missing is reported by its resource name.
    int id;
    missingId: {
      // check_box is looked up first, so a layout missing all children is reported as missing
      // check_box.
      id = ResourceIds.check_box;
      AppCompatCheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      id = ResourceIds.message_avatar;
      AvatarView avatar = ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }

      id = ResourceIds.sender_avatar;
      AvatarView senderAvatar = ViewBindings.findChildViewById(rootView, id);
      if (senderAvatar == null) {
        break missingId;
      }

      // The id is status_icon. A view under it must be an ImageView or this assignment throws
      // ClassCastException.
      id = ResourceIds.status_icon;
      ImageView statusIcon = ViewBindings.findChildViewById(rootView, id);
      if (statusIcon == null) {
        break missingId;
      }

      id = ResourceIds.content_layout;
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = ResourceIds.bubble_layout;
      LinearLayout bubbleLayout = ViewBindings.findChildViewById(rootView, id);
      if (bubbleLayout == null) {
        break missingId;
      }

      id = ResourceIds.image_container;
      FrameLayout imageContainer = ViewBindings.findChildViewById(rootView, id);
      if (imageContainer == null) {
        break missingId;
      }

      // A child under progress_bar that is not a ProgressBar fails with ClassCastException here,
      // not with the missing-view message.
      id = ResourceIds.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = ResourceIds.sender_name;
      TextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = ResourceIds.time_text;
      TextView timeText = ViewBindings.findChildViewById(rootView, id);
      if (timeText == null) {
        break missingId;
      }

      id = ResourceIds.body_text;
      TextView bodyText = ViewBindings.findChildViewById(rootView, id);
      if (bodyText == null) {
        break missingId;
      }

      id = ResourceIds.reply_text;
      TextView replyText = ViewBindings.findChildViewById(rootView, id);
      if (replyText == null) {
        break missingId;
      }

      // Lookup order governs the report. With quote_text and footer_text both absent, the twelve
      // earlier lookups succeed and quote_text is named.
      id = ResourceIds.quote_text;
      TextView quoteText = ViewBindings.findChildViewById(rootView, id);
      if (quoteText == null) {
        break missingId;
      }

      id = ResourceIds.date_text;
      TextView dateText = ViewBindings.findChildViewById(rootView, id);
      if (dateText == null) {
        break missingId;
      }

      id = ResourceIds.footer_text;
      // footer_text is the last lookup, so its absence is reported only when the other fourteen
      // children are present.
      TextView footerText = ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      // Reached only after all fifteen lookups return non-null.
      return new ItemConversationMessageBinding((ChatMessageLayout) rootView, checkBox, avatar,
          senderAvatar, statusIcon, contentLayout, bubbleLayout, imageContainer, progressBar,
          nameText, timeText, bodyText, replyText, quoteText, dateText, footerText);
    }
    // id still holds the value set before the failing lookup, so the message names the missing
    // child.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
