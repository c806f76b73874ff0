/*
 * Binds the dialog_chat_background layout: a separator and four text views under a LinearLayout
 * root. The inflate overloads produce the view tree and bind looks up each child by ID before
 * building the holder. A missing child stops binding with a NullPointerException that names its
 * ID.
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

public final class DialogChatBackgroundBinding implements ViewBinding {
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
    @NonNull
    public final TextView fourthText;

    public DialogChatBackgroundBinding(
            @NonNull LinearLayout linearLayout,
            @NonNull View view,
            @NonNull TextView textView,
            @NonNull TextView textView2,
            @NonNull TextView textView3,
            @NonNull TextView textView4
    ) {
        // Stores the six references directly; no null checks are done here, so the non-null
        // guarantee comes from bind.
        this.rootView = linearLayout;
        this.separatorView = view;
        this.firstText = textView;
        this.secondText = textView2;
        this.thirdText = textView3;
        this.fourthText = textView4;
    }

    @NonNull
    public static DialogChatBackgroundBinding bind(@NonNull View view) {
        // Each nested check advances sampleId before searching. When a search fails, the throw
        // uses the ID that failed; if dialog_text is missing, for example, the message names
        // dialog_text and the later lookups are skipped.
        int sampleId = ResourceIds.separator;
        View viewFindChildViewById = ViewBindings.findChildViewById(view, sampleId);
        if (viewFindChildViewById != null) {
            // firstText comes from dialog_text, secondText from background_first_text, thirdText
            // from background_second_text and fourthText from toast_third_text.
            sampleId = ResourceIds.dialog_text;
            TextView textView = ViewBindings.findChildViewById(view, sampleId);
            if (textView != null) {
                sampleId = ResourceIds.background_first_text;
                TextView textView2 = ViewBindings.findChildViewById(view, sampleId);
                if (textView2 != null) {
                    sampleId = ResourceIds.background_second_text;
                    TextView textView3 = ViewBindings.findChildViewById(view, sampleId);
                    if (textView3 != null) {
                        sampleId = ResourceIds.toast_third_text;
                        TextView textView4 = ViewBindings.findChildViewById(view, sampleId);
                        if (textView4 != null) {
                            // The cast makes a LinearLayout root a requirement; any other root
                            // type throws ClassCastException.
                            return new DialogChatBackgroundBinding((LinearLayout) view, viewFindChildViewById, textView, textView2, textView3, textView4);
                        }
                    }
                }
            }
        }
        // The ID is turned into its resource name only to build the exception text.
        String resourceName = view.getResources().getResourceName(sampleId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @NonNull
    public static DialogChatBackgroundBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static DialogChatBackgroundBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean z) {
        // The view is inflated with attachToRoot false and added by hand when z is true, so z true
        // with a null viewGroup fails at addView.
        View inflate = layoutInflater.inflate(LayoutIds2.dialog_chat_background, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
