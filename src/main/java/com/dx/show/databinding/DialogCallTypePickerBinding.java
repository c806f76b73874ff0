/*
 * Binds two separator views and three text views from the dialog_call_type_picker layout, held in
 * final fields under a LinearLayout root. Callers get a holder from inflate or bind. bind resolves
 * every child by ID and throws on the first one it cannot find, so a returned holder never has a
 * null field.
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

public final class DialogCallTypePickerBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;
    @NonNull
    public final View firstView;
    @NonNull
    public final View secondView;
    @NonNull
    public final TextView firstText;
    @NonNull
    public final TextView secondText;
    @NonNull
    public final TextView thirdText;

    public DialogCallTypePickerBinding(
            @NonNull LinearLayout linearLayout,
            @NonNull View view,
            @NonNull View view2,
            @NonNull TextView textView,
            @NonNull TextView textView2,
            @NonNull TextView textView3
    ) {
        // These assignments are the only writes to the fields, and they are not checked; bind
        // supplies non-null views.
        this.rootView = linearLayout;
        this.firstView = view;
        this.secondView = view2;
        this.firstText = textView;
        this.secondText = textView2;
        this.thirdText = textView3;
    }

    @NonNull
    public static DialogCallTypePickerBinding bind(@NonNull View view) {
        // sampleId is reassigned before every search, so the throw below reports the one that
        // failed. For example, if both separators are found but call_type_first_text is not, the
        // message names call_type_first_text.
        int sampleId = ResourceIds.separator;
        View viewFindChildViewById = ViewBindings.findChildViewById(view, sampleId);
        if (viewFindChildViewById != null) {
            sampleId = ResourceIds.second_separator;
            View viewFindChildViewById2 = ViewBindings.findChildViewById(view, sampleId);
            if (viewFindChildViewById2 != null) {
                // The order of the IDs matches the field order: firstText comes from
                // call_type_first_text, secondText from dialog_text, and thirdText from
                // call_type_second_text.
                sampleId = ResourceIds.call_type_first_text;
                TextView textView = ViewBindings.findChildViewById(view, sampleId);
                if (textView != null) {
                    sampleId = ResourceIds.dialog_text;
                    TextView textView2 = ViewBindings.findChildViewById(view, sampleId);
                    if (textView2 != null) {
                        sampleId = ResourceIds.call_type_second_text;
                        TextView textView3 = ViewBindings.findChildViewById(view, sampleId);
                        if (textView3 != null) {
                            // The cast requires the layout root to be a LinearLayout; a different
                            // root throws ClassCastException.
                            return new DialogCallTypePickerBinding((LinearLayout) view, viewFindChildViewById, viewFindChildViewById2, textView, textView2, textView3);
                        }
                    }
                }
            }
        }
        // getResourceName gives the readable name of the missing ID for the message.
        String resourceName = view.getResources().getResourceName(sampleId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @NonNull
    public static DialogCallTypePickerBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static DialogCallTypePickerBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean z) {
        // The layout is inflated detached and added to viewGroup only when z is true; z true
        // requires a non-null viewGroup.
        View inflate = layoutInflater.inflate(LayoutIds2.dialog_call_type_picker, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
