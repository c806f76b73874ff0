/*
 * Binds the dialog_chat_burn_input layout: a TuiEmojiEditText, two image views and a text view
 * under a LinearLayout root. inflate builds the tree and bind resolves each child in turn,
 * throwing if any is absent.
 */
package com.dx.show.databinding;

import app.resources.ResourceIds;
import app.resources.LayoutIds2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dx.show.ui.widgets.TuiEmojiEditText;

public final class DialogChatBurnInputBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;
    @NonNull
    public final TuiEmojiEditText inputEditText;
    @NonNull
    public final ImageView firstImage;
    @NonNull
    public final ImageView secondImage;
    @NonNull
    public final TextView firstText;

    public DialogChatBurnInputBinding(
            @NonNull LinearLayout linearLayout,
            @NonNull TuiEmojiEditText tuiEmojiEditText,
            @NonNull ImageView imageView,
            @NonNull ImageView imageView2,
            @NonNull TextView textView
    ) {
        // The constructor keeps the references exactly as passed, without checks.
        this.rootView = linearLayout;
        this.inputEditText = tuiEmojiEditText;
        this.firstImage = imageView;
        this.secondImage = imageView2;
        this.firstText = textView;
    }

    @NonNull
    public static DialogChatBurnInputBinding bind(@NonNull View view) {
        // findChildViewById is generic, so its result is cast to TuiEmojiEditText when assigned. A
        // view with burn_input_edit of another type throws ClassCastException rather than
        // returning null.
        int sampleId = ResourceIds.burn_input_edit;
        TuiEmojiEditText tuiEmojiEditText = ViewBindings.findChildViewById(view, sampleId);
        if (tuiEmojiEditText != null) {
            // sampleId moves to each ID before it is searched. If burn_input_second_image is
            // missing, for example, the error names it and burn_input_text is not searched.
            sampleId = ResourceIds.burn_input_first_image;
            ImageView imageView = ViewBindings.findChildViewById(view, sampleId);
            if (imageView != null) {
                sampleId = ResourceIds.burn_input_second_image;
                ImageView imageView2 = ViewBindings.findChildViewById(view, sampleId);
                if (imageView2 != null) {
                    sampleId = ResourceIds.burn_input_text;
                    TextView textView = ViewBindings.findChildViewById(view, sampleId);
                    if (textView != null) {
                        // The root must be a LinearLayout; any other type throws
                        // ClassCastException on this cast.
                        return new DialogChatBurnInputBinding((LinearLayout) view, tuiEmojiEditText, imageView, imageView2, textView);
                    }
                }
            }
        }
        String resourceName = view.getResources().getResourceName(sampleId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @NonNull
    public static DialogChatBurnInputBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static DialogChatBurnInputBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean z) {
        // The view is inflated detached with viewGroup as its layout-params parent and attached
        // only when z is true.
        View inflate = layoutInflater.inflate(LayoutIds2.dialog_chat_burn_input, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
