/*
 * Binds the seven views of the dialog_app_update layout, which include a check box and a nested
 * LinearLayout, into final typed fields. inflate produces the view tree, and bind checks that each
 * required child exists before the constructor stores them. Any holder built through bind
 * therefore has every field filled.
 */
package com.dx.show.databinding;

import app.resources.ResourceIds;
import app.resources.LayoutIds2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class DialogAppUpdateBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;
    @NonNull
    public final CheckBox checkBox;
    @NonNull
    public final LinearLayout contentLayout;
    @NonNull
    public final TextView firstText;
    @NonNull
    public final TextView secondText;
    @NonNull
    public final TextView thirdText;
    @NonNull
    public final TextView fourthText;

    public DialogAppUpdateBinding(
            @NonNull LinearLayout linearLayout,
            @NonNull CheckBox checkBox,
            @NonNull LinearLayout linearLayout2,
            @NonNull TextView textView,
            @NonNull TextView textView2,
            @NonNull TextView textView3,
            @NonNull TextView textView4
    ) {
        this.rootView = linearLayout;
        this.checkBox = checkBox;
        this.contentLayout = linearLayout2;
        this.firstText = textView;
        this.secondText = textView2;
        this.thirdText = textView3;
        this.fourthText = textView4;
    }

    @NonNull
    public static DialogAppUpdateBinding bind(@NonNull View view) {
        // Lookups run in a fixed order: check box, layout, then the four text views. sampleId is
        // updated before each one, so a failure reports the first missing ID in that order. For
        // example, if update_layout is absent, the message names update_layout and the text views
        // are never searched.
        int sampleId = ResourceIds.update_check_box;
        CheckBox checkBox = ViewBindings.findChildViewById(view, sampleId);
        if (checkBox != null) {
            sampleId = ResourceIds.update_layout;
            LinearLayout linearLayout = ViewBindings.findChildViewById(view, sampleId);
            if (linearLayout != null) {
                // The IDs map onto the fields with a shift: firstText comes from dialog_text,
                // while secondText, thirdText and fourthText come from update_first_text,
                // update_second_text and update_third_text.
                sampleId = ResourceIds.dialog_text;
                TextView textView = ViewBindings.findChildViewById(view, sampleId);
                if (textView != null) {
                    sampleId = ResourceIds.update_first_text;
                    TextView textView2 = ViewBindings.findChildViewById(view, sampleId);
                    if (textView2 != null) {
                        sampleId = ResourceIds.update_second_text;
                        TextView textView3 = ViewBindings.findChildViewById(view, sampleId);
                        if (textView3 != null) {
                            sampleId = ResourceIds.update_third_text;
                            TextView textView4 = ViewBindings.findChildViewById(view, sampleId);
                            if (textView4 != null) {
                                // The cast of view to LinearLayout requires the layout root to be
                                // a LinearLayout; any other root throws ClassCastException here.
                                return new DialogAppUpdateBinding((LinearLayout) view, checkBox, linearLayout, textView, textView2, textView3, textView4);
                            }
                        }
                    }
                }
            }
        }
        // getResourceName turns the integer ID into its full resource name, so the
        // NullPointerException message is readable.
        String resourceName = view.getResources().getResourceName(sampleId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @NonNull
    public static DialogAppUpdateBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static DialogAppUpdateBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean z) {
        // The view is never attached during inflation. When z is true, it is added to viewGroup
        // afterwards, which requires viewGroup to be non-null.
        View inflate = layoutInflater.inflate(LayoutIds2.dialog_app_update, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
