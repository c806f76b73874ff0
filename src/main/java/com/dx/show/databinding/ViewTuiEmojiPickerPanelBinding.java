/*
 * Binds the emoji picker panel's grid, delete and send views directly on the host ViewGroup.
 * inflate adds the layout's children to the parent, and bind looks them up there. As a result,
 * getRoot returns the parent itself rather than a root of the panel's own.
 */
package com.dx.show.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dx.show.R;

/**
 * The emoji grid with its delete and send buttons, merged into the picker panel that inflates it.
 */
public final class ViewTuiEmojiPickerPanelBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final RecyclerView emojiRecyclerView;

  @NonNull
  public final ImageView deleteButton;

  @NonNull
  public final TextView sendButton;

  private ViewTuiEmojiPickerPanelBinding(@NonNull View rootView, @NonNull RecyclerView emojiRecyclerView,
      @NonNull ImageView deleteButton, @NonNull TextView sendButton) {
    this.rootView = rootView;
    this.emojiRecyclerView = emojiRecyclerView;
    this.deleteButton = deleteButton;
    this.sendButton = sendButton;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewTuiEmojiPickerPanelBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A null parent is rejected up front with a NullPointerException naming the argument, before
    // any inflation.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches to parent, so the layout's views land directly inside it.
    inflater.inflate(R.layout.view_tui_emoji_picker_panel, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewTuiEmojiPickerPanelBinding bind(@NonNull View rootView) {
    // id is updated before each lookup, so after a failed check it holds the id that was missing.
    // For example, with the grid present and the delete button absent, the message names
    // deleteButton.
    int id = R.id.emojiRecyclerView;
    RecyclerView emojiRecyclerView = ViewBindings.findChildViewById(rootView, id);
    if (emojiRecyclerView != null) {
      id = R.id.deleteButton;
      ImageView deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton != null) {
        id = R.id.sendButton;
        TextView sendButton = ViewBindings.findChildViewById(rootView, id);
        if (sendButton != null) {
          return new ViewTuiEmojiPickerPanelBinding(rootView, emojiRecyclerView, deleteButton, sendButton);
        }
      }
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
