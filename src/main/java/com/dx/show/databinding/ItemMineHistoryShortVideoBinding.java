/*
 * Binds the short-video history item layout to typed view references so callers avoid repeated
 * lookups. Either inflate overload creates the layout and hands its root to bind, which resolves
 * each required child by id and builds a holder of final fields. bind can also be called directly
 * on a view inflated elsewhere. A missing child stops the lookups and raises an exception naming
 * that id, and the root must be a ConstraintLayout because bind casts it.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemMineHistoryShortVideoBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView historyCover;

  @NonNull
  public final ImageView historyIcon;

  /**
   * Same object as rootView; bind fills it from the root instead of a child lookup, so it has no
   * missing-view check of its own.
   */
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final TextView historyTitle;

  @NonNull
  public final View historyOverlay;

  public ItemMineHistoryShortVideoBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView historyCover, @NonNull ImageView historyIcon, @NonNull ConstraintLayout rootLayout,
      @NonNull TextView historyTitle, @NonNull View historyOverlay) {
    this.rootView = rootView;
    this.historyCover = historyCover;
    this.historyIcon = historyIcon;
    this.rootLayout = rootLayout;
    this.historyTitle = historyTitle;
    this.historyOverlay = historyOverlay;
  }

  @NonNull
  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMineHistoryShortVideoBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes get no container to produce layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMineHistoryShortVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against the parent for layout params but never attaches here, so the addView below
    // is the only attach; parent must be non-null when attachToParent is true.
    View root = inflater.inflate(LayoutIds2.item_mine_history_short_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMineHistoryShortVideoBinding bind(@NonNull View rootView) {
    // id holds the id of the lookup in progress, so after a break it names the view that was not
    // found; for example a missing title leaves history_title for the message.
    int id;
    missingId: {
      id = ResourceIds.history_cover;
      ImageView historyCover = ViewBindings.findChildViewById(rootView, id);
      if (historyCover == null) {
        break missingId;
      }

      id = ResourceIds.history_icon;
      ImageView historyIcon = ViewBindings.findChildViewById(rootView, id);
      if (historyIcon == null) {
        break missingId;
      }

      // The root layout is also bound under its own id
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      id = ResourceIds.history_title;
      TextView historyTitle = ViewBindings.findChildViewById(rootView, id);
      if (historyTitle == null) {
        break missingId;
      }

      id = ResourceIds.history_overlay;
      View historyOverlay = ViewBindings.findChildViewById(rootView, id);
      if (historyOverlay == null) {
        break missingId;
      }

      return new ItemMineHistoryShortVideoBinding((ConstraintLayout) rootView, historyCover, historyIcon,
          rootLayout, historyTitle, historyOverlay);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
