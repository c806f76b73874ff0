/*
 * Binds the root, a separator and three text views of the dialog_bottom_confirm_action layout.
 * inflate creates the tree and bind resolves each child by ID. If any child is missing, bind
 * throws and no holder is made.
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

public final class DialogBottomConfirmActionBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;
    @NonNull
    public final View separatorView;
    @NonNull
    public final TextView firstText;
    @NonNull
    public final TextView secondText;
    @NonNull
    public final TextView thirdText;

    /**
     * Only stores the five references; nothing is checked here, so a caller that uses this
     * constructor directly must supply real views.
     */
    public DialogBottomConfirmActionBinding(
            @NonNull LinearLayout linearLayout,
            @NonNull View view,
            @NonNull TextView textView,
            @NonNull TextView textView2,
            @NonNull TextView textView3
    ) {
        this.rootView = linearLayout;
        this.separatorView = view;
        this.firstText = textView;
        this.secondText = textView2;
        this.thirdText = textView3;
    }

    @NonNull
    public static DialogBottomConfirmActionBinding bind(@NonNull View view) {
        // sampleId tracks the ID being searched. After a null result, execution drops out of the
        // nested ifs to the throw, which reports that ID. If separator is missing, for example,
        // none of the text views are looked up.
        int sampleId = ResourceIds.separator;
        View viewFindChildViewById = ViewBindings.findChildViewById(view, sampleId);
        if (viewFindChildViewById != null) {
            sampleId = ResourceIds.dialog_text;
            TextView textView = ViewBindings.findChildViewById(view, sampleId);
            if (textView != null) {
                // firstText is bound to dialog_text, secondText to toast_first_text and thirdText
                // to toast_third_text. toast_second_text is not looked up in this layout.
                sampleId = ResourceIds.toast_first_text;
                TextView textView2 = ViewBindings.findChildViewById(view, sampleId);
                if (textView2 != null) {
                    sampleId = ResourceIds.toast_third_text;
                    TextView textView3 = ViewBindings.findChildViewById(view, sampleId);
                    if (textView3 != null) {
                        // Casting the root to LinearLayout means any other root type throws
                        // ClassCastException instead of the missing-view NullPointerException.
                        return new DialogBottomConfirmActionBinding((LinearLayout) view, viewFindChildViewById, textView, textView2, textView3);
                    }
                }
            }
        }
        String resourceName = view.getResources().getResourceName(sampleId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @NonNull
    public static DialogBottomConfirmActionBinding inflate(@NonNull LayoutInflater layoutInflater) {
        // With a null parent and no attachment, the inflated root has no parent to resolve its
        // layout params against.
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static DialogBottomConfirmActionBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean z) {
        // Inflation never attaches; a true z adds the view to viewGroup afterwards, so z true with
        // a null viewGroup fails at addView.
        View inflate = layoutInflater.inflate(LayoutIds2.dialog_bottom_confirm_action, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
