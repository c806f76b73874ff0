/*
 * Holds typed references to the forward target picker's views under a LinearLayout root, with the
 * layout id read from LayoutIds and the view ids from ResourceIds. inflate builds the layout and
 * passes it to bind, which searches nine ids in order inside a labelled block. A miss breaks out
 * with id naming that view, and the code after the block throws, so the constructor only sees
 * found views.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds;
import app.resources.ResourceIds;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.dx.show.ui.widgets.ForwardSelectedTargetsView;
import com.dx.show.ui.widgets.SideBarView;

/**
 * Views of the forward target picker: header (back, done), search, chosen targets, the target
 * list with its letter index, and the status text shown when nothing is listed.
 */
public final class FragmentForwardTargetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ConstraintLayout layoutHeader;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final TextView tvDone;

  @NonNull
  public final FrameLayout layoutSearch;

  @NonNull
  public final EditText etSearch;

  @NonNull
  public final ForwardSelectedTargetsView selectedTargetsView;

  @NonNull
  public final RecyclerView rvTargets;

  @NonNull
  public final SideBarView sideBar;

  @NonNull
  public final TextView tvStatus;

  /**
   * Private: bind is the only caller and passes views it already found.
   */
  private FragmentForwardTargetBinding(@NonNull LinearLayout rootView, @NonNull ConstraintLayout layoutHeader, @NonNull ImageView ivBack, @NonNull TextView tvDone, @NonNull FrameLayout layoutSearch, @NonNull EditText etSearch, @NonNull ForwardSelectedTargetsView selectedTargetsView, @NonNull RecyclerView rvTargets, @NonNull SideBarView sideBar, @NonNull TextView tvStatus) {
    this.rootView = rootView;
    this.layoutHeader = layoutHeader;
    this.ivBack = ivBack;
    this.tvDone = tvDone;
    this.layoutSearch = layoutSearch;
    this.etSearch = etSearch;
    this.selectedTargetsView = selectedTargetsView;
    this.rvTargets = rvTargets;
    this.sideBar = sideBar;
    this.tvStatus = tvStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentForwardTargetBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root stays detached and gets no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentForwardTargetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached. Attaching is left to addView below, which needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(LayoutIds.fragmentForwardTarget, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentForwardTargetBinding bind(@NonNull View rootView) {
    // Outlives the labelled block, so the error path can name the lookup that failed; each step
    // sets it before searching.
    int id;
    missingId: {
      id = ResourceIds.forwardTargetHeader;
      ConstraintLayout layoutHeader = ViewBindings.findChildViewById(rootView, id);
      if (layoutHeader == null) {
        // break jumps past every later lookup and the return to the throwing code after the block.
        break missingId;
      }

      id = ResourceIds.forwardTargetBack;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = ResourceIds.forwardTargetDone;
      TextView tvDone = ViewBindings.findChildViewById(rootView, id);
      if (tvDone == null) {
        break missingId;
      }

      id = ResourceIds.forwardTargetSearchLayout;
      FrameLayout layoutSearch = ViewBindings.findChildViewById(rootView, id);
      if (layoutSearch == null) {
        break missingId;
      }

      id = ResourceIds.forwardTargetSearch;
      EditText etSearch = ViewBindings.findChildViewById(rootView, id);
      if (etSearch == null) {
        break missingId;
      }

      id = ResourceIds.forwardSelectedTargets;
      // findChildViewById returns the view typed as ForwardSelectedTargetsView; a view of another
      // class under this id fails at runtime with ClassCastException.
      ForwardSelectedTargetsView selectedTargetsView = ViewBindings.findChildViewById(rootView, id);
      if (selectedTargetsView == null) {
        break missingId;
      }

      id = ResourceIds.forwardTargetList;
      RecyclerView rvTargets = ViewBindings.findChildViewById(rootView, id);
      if (rvTargets == null) {
        break missingId;
      }

      // Example: with sideBar and tvStatus both absent, id is forwardTargetSideBar here, the
      // status lookup never runs, and the exception names the side bar's id.
      id = ResourceIds.forwardTargetSideBar;
      SideBarView sideBar = ViewBindings.findChildViewById(rootView, id);
      if (sideBar == null) {
        break missingId;
      }

      id = ResourceIds.forwardTargetStatus;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      // Reached only when all nine views exist. The cast needs the root to be a LinearLayout.
      return new FragmentForwardTargetBinding((LinearLayout) rootView, layoutHeader, ivBack, tvDone, layoutSearch, etSearch, selectedTargetsView, rvTargets, sideBar, tvStatus);
    }
    // getResourceName turns the id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
