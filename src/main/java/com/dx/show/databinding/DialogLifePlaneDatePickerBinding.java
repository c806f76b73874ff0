/*
 * Holds typed references to the date picker dialog: two text views and a RecyclerView under a
 * LinearLayout root. bind resolves them after inflate builds the layout, and any absent id stops
 * construction with an exception.
 */
package com.dx.show.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.dx.show.R;

/**
 * Typed references to the views of dialog_life_plane_date_picker: the picked day, a close word and the month list.
 */
public final class DialogLifePlaneDatePickerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvClose;

  @NonNull
  public final RecyclerView rvMonths;

  /**
   * Private: only bind builds an instance, once all three views are found.
   */
  private DialogLifePlaneDatePickerBinding(@NonNull LinearLayout rootView, @NonNull TextView tvTitle, @NonNull TextView tvClose, @NonNull RecyclerView rvMonths) {
    this.rootView = rootView;
    this.tvTitle = tvTitle;
    this.tvClose = tvClose;
    this.rvMonths = rvMonths;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogLifePlaneDatePickerBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent, so the root is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLifePlaneDatePickerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_life_plane_date_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLifePlaneDatePickerBinding bind(@NonNull View rootView) {
    // tv_title is looked up first, then tv_close, then rv_months, and the first missing one is
    // reported. The root must be a LinearLayout for the cast.
    return new DialogLifePlaneDatePickerBinding((LinearLayout) rootView, find(rootView, R.id.tv_title), find(rootView, R.id.tv_close), find(rootView, R.id.rv_months));
  }

  private static <T extends View> T find(View rootView, int id) {
    T view = ViewBindings.findChildViewById(rootView, id);
    if (view == null) {
      // The message uses getResourceName, so it shows the id's name rather than its number.
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
    return view;
  }
}
