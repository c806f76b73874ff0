/*
 * Binds the dialog_chat_burn_viewer layout: an inner LinearLayout and two text views inside a
 * LinearLayout root. inflate produces the tree and bind finds each child by ID, throwing on the
 * first one missing.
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

public final class DialogChatBurnViewerBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;
    @NonNull
    public final LinearLayout contentLayout;
    @NonNull
    public final TextView firstText;
    @NonNull
    public final TextView secondText;

    public DialogChatBurnViewerBinding(
            @NonNull LinearLayout linearLayout,
            @NonNull LinearLayout linearLayout2,
            @NonNull TextView textView,
            @NonNull TextView textView2
    ) {
        // The constructor stores the references without checks.
        this.rootView = linearLayout;
        this.contentLayout = linearLayout2;
        this.firstText = textView;
        this.secondText = textView2;
    }

    @NonNull
    public static DialogChatBurnViewerBinding bind(@NonNull View view) {
        // sampleId holds the ID being searched. If burn_viewer_layout is found but
        // update_first_text is not, for example, the message names update_first_text.
        int sampleId = ResourceIds.burn_viewer_layout;
        LinearLayout linearLayout = ViewBindings.findChildViewById(view, sampleId);
        if (linearLayout != null) {
            // contentLayout comes from burn_viewer_layout, firstText from update_first_text and
            // secondText from burn_viewer_text.
            sampleId = ResourceIds.update_first_text;
            TextView textView = ViewBindings.findChildViewById(view, sampleId);
            if (textView != null) {
                sampleId = ResourceIds.burn_viewer_text;
                TextView textView2 = ViewBindings.findChildViewById(view, sampleId);
                if (textView2 != null) {
                    // The root is cast to LinearLayout, so a root of another type throws
                    // ClassCastException.
                    return new DialogChatBurnViewerBinding((LinearLayout) view, linearLayout, textView, textView2);
                }
            }
        }
        // The missing ID is turned into its resource name for the exception text.
        String resourceName = view.getResources().getResourceName(sampleId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @NonNull
    public static DialogChatBurnViewerBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static DialogChatBurnViewerBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean z) {
        // The view is inflated detached and attached by hand when z is true, which requires a
        // non-null viewGroup.
        View inflate = layoutInflater.inflate(LayoutIds2.dialog_chat_burn_viewer, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
