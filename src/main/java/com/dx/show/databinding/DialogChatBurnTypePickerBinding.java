/*
 * Binds a separator and three text views of the dialog_chat_burn_type_picker layout under a
 * LinearLayout root. Either inflate overload feeds the inflated view to bind, which builds the
 * holder only after every child lookup succeeds.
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

public final class DialogChatBurnTypePickerBinding implements ViewBinding {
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

    public DialogChatBurnTypePickerBinding(
            @NonNull LinearLayout linearLayout,
            @NonNull View view,
            @NonNull TextView textView,
            @NonNull TextView textView2,
            @NonNull TextView textView3
    ) {
        // Plain stores; nothing here checks for null.
        this.rootView = linearLayout;
        this.separatorView = view;
        this.firstText = textView;
        this.secondText = textView2;
        this.thirdText = textView3;
    }

    @NonNull
    public static DialogChatBurnTypePickerBinding bind(@NonNull View view) {
        // sampleId follows each ID as it is tried, so the throw names the first one missing in the
        // order separator, dialog_text, burn_type_first_text, burn_type_second_text.
        int sampleId = ResourceIds.separator;
        View viewFindChildViewById = ViewBindings.findChildViewById(view, sampleId);
        if (viewFindChildViewById != null) {
            // firstText is taken from dialog_text, then secondText from burn_type_first_text and
            // thirdText from burn_type_second_text.
            sampleId = ResourceIds.dialog_text;
            TextView textView = ViewBindings.findChildViewById(view, sampleId);
            if (textView != null) {
                sampleId = ResourceIds.burn_type_first_text;
                TextView textView2 = ViewBindings.findChildViewById(view, sampleId);
                if (textView2 != null) {
                    sampleId = ResourceIds.burn_type_second_text;
                    TextView textView3 = ViewBindings.findChildViewById(view, sampleId);
                    if (textView3 != null) {
                        // The cast throws ClassCastException if the layout root is not a
                        // LinearLayout.
                        return new DialogChatBurnTypePickerBinding((LinearLayout) view, viewFindChildViewById, textView, textView2, textView3);
                    }
                }
            }
        }
        String resourceName = view.getResources().getResourceName(sampleId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @NonNull
    public static DialogChatBurnTypePickerBinding inflate(@NonNull LayoutInflater layoutInflater) {
        // A null parent leaves the root without a parent to build its layout params from.
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static DialogChatBurnTypePickerBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean z) {
        // z only controls the manual addView; a true z needs a non-null viewGroup.
        View inflate = layoutInflater.inflate(LayoutIds2.dialog_chat_burn_type_picker, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
