/*
 * Holds typed references to the views of the dialog_app_toast layout. Both inflate overloads
 * inflate that layout and pass the result to bind, which looks up three text views by ID and
 * builds the holder. Every field is final, so a holder keeps pointing at the same views for its
 * whole life.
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

public final class DialogAppToastBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;
    @NonNull
    public final TextView firstText;
    @NonNull
    public final TextView secondText;
    @NonNull
    public final TextView thirdText;

    public DialogAppToastBinding(
            @NonNull LinearLayout linearLayout,
            @NonNull TextView textView,
            @NonNull TextView textView2,
            @NonNull TextView textView3
    ) {
        this.rootView = linearLayout;
        this.firstText = textView;
        this.secondText = textView2;
        this.thirdText = textView3;
    }

    @NonNull
    public static DialogAppToastBinding bind(@NonNull View view) {
        // sampleId always holds the ID searched for most recently. When a lookup returns null,
        // control falls through to the throw with that ID. For example, if toast_first_text is
        // found but toast_second_text is not, the error names toast_second_text.
        int sampleId = ResourceIds.toast_first_text;
        TextView textView = ViewBindings.findChildViewById(view, sampleId);
        if (textView != null) {
            sampleId = ResourceIds.toast_second_text;
            TextView textView2 = ViewBindings.findChildViewById(view, sampleId);
            if (textView2 != null) {
                sampleId = ResourceIds.toast_third_text;
                TextView textView3 = ViewBindings.findChildViewById(view, sampleId);
                if (textView3 != null) {
                    // The root view itself is cast to LinearLayout, so binding a root of any other
                    // type throws ClassCastException rather than the missing-view error.
                    return new DialogAppToastBinding((LinearLayout) view, textView, textView2, textView3);
                }
            }
        }
        String resName = view.getResources().getResourceName(sampleId);
        throw new NullPointerException("Missing required view with ID: ".concat(resName));
    }

    @NonNull
    public static DialogAppToastBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static DialogAppToastBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean z) {
        // attachToRoot is passed as false, but viewGroup is still given so the inflater can build
        // layout params from the parent. Attaching is then done by hand only when z is true; a
        // true z with a null viewGroup fails at addView.
        View inflate = layoutInflater.inflate(LayoutIds2.dialog_app_toast, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
