/*
 * Holds typed references to the share sheet's views under a FrameLayout root: an outside area, the
 * panel with its drag handle, a close icon and a RecyclerView. inflate creates the layout and bind
 * fetches the five children, throwing on the first id that is absent.
 */
package com.dx.show.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.dx.show.R;

public final class FragmentFeedShareBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;
  @NonNull
  public final View outsideDismissArea;
  @NonNull
  public final LinearLayout sharePanel;
  @NonNull
  public final View dragHandle;
  @NonNull
  public final ImageView ivClose;
  @NonNull
  public final RecyclerView shareList;

  /**
   * Private: only bind constructs it, after every find succeeded.
   */
  private FragmentFeedShareBinding(@NonNull FrameLayout rootView, @NonNull View outsideDismissArea, @NonNull LinearLayout sharePanel, @NonNull View dragHandle, @NonNull ImageView ivClose, @NonNull RecyclerView shareList) {
    this.rootView = rootView;
    this.outsideDismissArea = outsideDismissArea;
    this.sharePanel = sharePanel;
    this.dragHandle = dragHandle;
    this.ivClose = ivClose;
    this.shareList = shareList;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFeedShareBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is built detached and gets no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFeedShareBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attached during inflation. The addView below attaches it when requested and needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.fragment_feed_share, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFeedShareBinding bind(@NonNull View rootView) {
    // Lookups go share_outside, share_panel, share_drag_handle, share_close, share_list. If
    // share_panel is missing, the call throws before the last three are searched.
    return new FragmentFeedShareBinding((FrameLayout) rootView, find(rootView, R.id.share_outside), find(rootView, R.id.share_panel), find(rootView, R.id.share_drag_handle), find(rootView, R.id.share_close), find(rootView, R.id.share_list));
  }

  private static <T extends View> T find(View rootView, int id) {
    // Searches the views under rootView for id; null means the layout has no such id.
    T view = ViewBindings.findChildViewById(rootView, id);
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
    return view;
  }
}
