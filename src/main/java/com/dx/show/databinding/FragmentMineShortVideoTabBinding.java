/*
 * Binds the fragment_mine_short_video_tab layout, rooted at a ConstraintLayout, to typed fields.
 * inflate builds the tree and passes its root to bind. bind reuses that root as msvLayout, then
 * looks up four children by id in order. It builds the binding only when all four are present;
 * otherwise it throws with the first missing id.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentMineShortVideoTabBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Same object as rootView; it is taken from the root rather than found by id.
   */
  @NonNull
  public final ConstraintLayout msvLayout;

  @NonNull
  public final LinearLayout msvSmartEmpty;

  @NonNull
  public final LinearLayout msvState;

  @NonNull
  public final RecyclerView rvGrid;

  @NonNull
  public final TextView tvTitle;

  public FragmentMineShortVideoTabBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout msvLayout, @NonNull LinearLayout msvSmartEmpty,
      @NonNull LinearLayout msvState, @NonNull RecyclerView rvGrid, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.msvLayout = msvLayout;
    this.msvSmartEmpty = msvSmartEmpty;
    this.msvState = msvState;
    this.rvGrid = rvGrid;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMineShortVideoTabBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMineShortVideoTabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching and then adds the view to parent by hand when asked, which
    // requires a non-null parent.
    View root = inflater.inflate(LayoutIds2.fragment_mine_short_video_tab, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMineShortVideoTabBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    missingId: {
      // This cast runs before id is first assigned, but no break can happen until the first lookup
      // sets id, so the throw path always sees a real id.
      ConstraintLayout msvLayout = (ConstraintLayout) rootView;

      id = ResourceIds.smart_empty_layout;
      LinearLayout msvSmartEmpty = ViewBindings.findChildViewById(rootView, id);
      if (msvSmartEmpty == null) {
        break missingId;
      }

      // Lookup order decides the error message: if both state_layout and title_text are absent,
      // the message names state_layout.
      id = ResourceIds.state_layout;
      LinearLayout msvState = ViewBindings.findChildViewById(rootView, id);
      if (msvState == null) {
        break missingId;
      }

      id = ResourceIds.short_video_list;
      RecyclerView rvGrid = ViewBindings.findChildViewById(rootView, id);
      if (rvGrid == null) {
        break missingId;
      }

      id = ResourceIds.title_text;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // rootView is cast twice, here and earlier for msvLayout, and both casts yield the same
      // view.
      return new FragmentMineShortVideoTabBinding((ConstraintLayout) rootView, msvLayout,
          msvSmartEmpty, msvState, rvGrid, tvTitle);
    }
    // Reports the failed id by resource name, for example title_text when only the title view is
    // absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
