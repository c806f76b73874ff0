/*
 * Holds the views of a reminder dialog: a divider plus title and content texts of the
 * MediumBoldTextView type, under a LinearLayout root. inflate builds the layout and passes its
 * root to bind, which resolves the three children in order. bind stops with an exception naming
 * the first id it cannot find.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.luck.picture.lib.widget.MediumBoldTextView;

public final class PsRemindDialogBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final View psRemindDivider;

  @NonNull
  public final MediumBoldTextView psRemindTitleText;

  @NonNull
  public final MediumBoldTextView contentText;

  public PsRemindDialogBinding(@NonNull LinearLayout rootView, @NonNull View psRemindDivider,
      @NonNull MediumBoldTextView psRemindTitleText,
      @NonNull MediumBoldTextView contentText) {
    this.rootView = rootView;
    this.psRemindDivider = psRemindDivider;
    this.psRemindTitleText = psRemindTitleText;
    this.contentText = contentText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PsRemindDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PsRemindDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; the root is attached below when requested, which
    // requires parent to be non-null.
    View root = inflater.inflate(LayoutIds2.psRemindDialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PsRemindDialogBinding bind(@NonNull View rootView) {
    int id;
    // The divider is checked first, so when several views are missing, the divider's id is the one
    // reported.
    missingId: {
      id = ResourceIds.psRemindDividerId;
      View psRemindDivider = ViewBindings.findChildViewById(rootView, id);
      if (psRemindDivider == null) {
        break missingId;
      }

      id = ResourceIds.psRemindTitleTextId;
      MediumBoldTextView psRemindTitleText = ViewBindings.findChildViewById(rootView, id);
      if (psRemindTitleText == null) {
        break missingId;
      }

      id = ResourceIds.contentTextId;
      // A view with this id that is not a MediumBoldTextView makes the assignment throw
      // ClassCastException rather than return null.
      MediumBoldTextView contentText = ViewBindings.findChildViewById(rootView, id);
      if (contentText == null) {
        break missingId;
      }

      // Throws ClassCastException unless the root of the layout is a LinearLayout.
      return new PsRemindDialogBinding((LinearLayout) rootView, psRemindDivider,
          psRemindTitleText, contentText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
