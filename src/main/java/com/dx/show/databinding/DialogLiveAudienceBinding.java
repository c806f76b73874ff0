/*
 * Holds typed references to the live audience sheet's header, list and state views under a
 * LinearLayout root. inflate builds the layout and passes it to bind, which runs seven lookups in
 * a labelled block. Each miss breaks out with id set to that view, and the code after the block
 * turns it into an exception, so a binding comes out of bind only when all views are present.
 */
package com.dx.show.databinding;

import com.dx.show.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dx.show.ui.widgets.EmbeddedRefreshLoadLayout;

/**
 * Binding for the live audience sheet: title, list switch and close in the header, the viewer list
 * in a refresh layout, a progress and a state text over it.
 */
public final class DialogLiveAudienceBinding implements ViewBinding {
  /**
   * Public, so the root can be read directly as well as through getRoot().
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvSwitchAudienceList;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final EmbeddedRefreshLoadLayout refreshLayout;

  @NonNull
  public final RecyclerView rvAudience;

  @NonNull
  public final ProgressBar progressLoading;

  @NonNull
  public final TextView layoutState;

  /**
   * The constructor is public too, so code can build a binding from views it already holds; no
   * lookup or check runs here.
   */
  public DialogLiveAudienceBinding(@NonNull LinearLayout rootView, @NonNull TextView tvTitle,
      @NonNull TextView tvSwitchAudienceList, @NonNull ImageView ivClose,
      @NonNull EmbeddedRefreshLoadLayout refreshLayout, @NonNull RecyclerView rvAudience,
      @NonNull ProgressBar progressLoading, @NonNull TextView layoutState) {
    this.rootView = rootView;
    this.tvTitle = tvTitle;
    this.tvSwitchAudienceList = tvSwitchAudienceList;
    this.ivClose = ivClose;
    this.refreshLayout = refreshLayout;
    this.rvAudience = rvAudience;
    this.progressLoading = progressLoading;
    this.layoutState = layoutState;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogLiveAudienceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLiveAudienceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching. The parent, if given, only shapes the root's layout params until
    // addView below attaches it, which needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_live_audience, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLiveAudienceBinding bind(@NonNull View rootView) {
    // Declared outside the block so its last value, the id being looked up when a miss broke out,
    // survives to the error path.
    int id;
    missingId: {
      id = R.id.live_audience_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        // break skips the remaining lookups and the return, landing at the error after the block.
        break missingId;
      }

      id = R.id.live_audience_switch;
      TextView tvSwitchAudienceList = ViewBindings.findChildViewById(rootView, id);
      if (tvSwitchAudienceList == null) {
        break missingId;
      }

      // Example: if live_audience_close is absent, the title and switch were found, id now holds
      // live_audience_close, and refresh, list, progress and state are never searched.
      id = R.id.live_audience_close;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.live_audience_refresh;
      EmbeddedRefreshLoadLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = R.id.live_audience_list;
      RecyclerView rvAudience = ViewBindings.findChildViewById(rootView, id);
      if (rvAudience == null) {
        break missingId;
      }

      id = R.id.live_audience_progress;
      ProgressBar progressLoading = ViewBindings.findChildViewById(rootView, id);
      if (progressLoading == null) {
        break missingId;
      }

      id = R.id.live_audience_state;
      TextView layoutState = ViewBindings.findChildViewById(rootView, id);
      if (layoutState == null) {
        break missingId;
      }

      // Reached only when all seven lookups found a view.
      return new DialogLiveAudienceBinding((LinearLayout) rootView, tvTitle, tvSwitchAudienceList,
          ivClose, refreshLayout, rvAudience, progressLoading, layoutState);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
