/*
 * Binds the dialog_bottom_single_action layout: a LinearLayout root, a separator view and two text
 * views. inflate builds the tree and bind fills the holder only when all three children are found.
 */
package com.dx.show.databinding;

import app.resources.ResourceIds;
import app.resources.LayoutIds2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class DialogBottomSingleActionBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;
    @NonNull
    public final View separatorView;
    @NonNull
    public final TextView firstText;
    @NonNull
    public final TextView secondText;

    public DialogBottomSingleActionBinding(
            @NonNull LinearLayout linearLayout,
            @NonNull View view,
            @NonNull TextView textView,
            @NonNull TextView textView2
    ) {
        this.rootView = linearLayout;
        this.separatorView = view;
        this.firstText = textView;
        this.secondText = textView2;
    }

    @NonNull
    public static DialogBottomSingleActionBinding bind(@NonNull View view) {
        // Searches run separator, then single_action_text, then dialog_text, and sampleId follows
        // each step. If single_action_text is absent, for example, the error names it and
        // dialog_text is never searched.
        int sampleId = ResourceIds.separator;
        View viewFindChildViewById = ViewBindings.findChildViewById(view, sampleId);
        if (viewFindChildViewById != null) {
            // firstText comes from single_action_text and secondText from dialog_text, so the
            // field order differs from the order of the IDs in the other dialogs.
            sampleId = ResourceIds.single_action_text;
            TextView textView = ViewBindings.findChildViewById(view, sampleId);
            if (textView != null) {
                sampleId = ResourceIds.dialog_text;
                TextView textView2 = ViewBindings.findChildViewById(view, sampleId);
                if (textView2 != null) {
                    // The root must be a LinearLayout; any other type throws ClassCastException on
                    // this cast.
                    return new DialogBottomSingleActionBinding((LinearLayout) view, viewFindChildViewById, textView, textView2);
                }
            }
        }
        // The failing ID is converted to its resource name only for the exception message.
        String resourceName = view.getResources().getResourceName(sampleId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @NonNull
    public static DialogBottomSingleActionBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static DialogBottomSingleActionBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean z) {
        // Passing viewGroup while attachToRoot is false gives the root parent-based layout params
        // without attaching it. addView runs only when z is true.
        View inflate = layoutInflater.inflate(LayoutIds2.dialog_bottom_single_action, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
