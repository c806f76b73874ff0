/*
 * Binds the global loading dialog layout: under a LinearLayout root it finds two progress bars, a
 * title and a message, and exposes them with the root as public final fields. The inflate
 * overloads inflate the layout unattached, add it to the parent only on request, and pass the root
 * to bind. bind looks up the four views in a fixed order and throws on the first one that is
 * missing, so a layout without that view can never produce a binding.
 */
package com.dx.show.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources.DialogViewIds;
import app.resources.LayoutId;

public final class LayoutGlobalLoadingDialogBinding implements ViewBinding {
    @NonNull public final LinearLayout rootView;

    @NonNull public final ProgressBar progressBar;

    @NonNull public final ProgressBar secondaryProgressBar;

    @NonNull public final TextView titleText;

    @NonNull public final TextView messageText;

    public LayoutGlobalLoadingDialogBinding(@NonNull LinearLayout rootView,
            @NonNull ProgressBar progressBar, @NonNull ProgressBar secondaryProgressBar,
            @NonNull TextView titleText, @NonNull TextView messageText) {
        this.rootView = rootView;
        this.progressBar = progressBar;
        this.secondaryProgressBar = secondaryProgressBar;
        this.titleText = titleText;
        this.messageText = messageText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutGlobalLoadingDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutGlobalLoadingDialogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToParent false returns the layout root itself rather than the
        // parent; attachToParent true with a null parent then throws NullPointerException at
        // addView.
        View root = inflater.inflate(LayoutId.layoutGlobalLoadingDialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutGlobalLoadingDialogBinding bind(@NonNull View rootView) {
        // id is reassigned before each lookup, so after a break it names the first missing view in
        // lookup order. With both progress bars present but no title, for example, the message
        // names dialogTitleText and the message view is never checked.
        int id;
        missingId: {
            id = DialogViewIds.dialogProgressBar;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = DialogViewIds.dialogSecondaryProgressBar;
            ProgressBar secondaryProgressBar = ViewBindings.findChildViewById(rootView, id);
            if (secondaryProgressBar == null) {
                break missingId;
            }

            id = DialogViewIds.dialogTitleText;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = DialogViewIds.dialogMessageText;
            TextView messageText = ViewBindings.findChildViewById(rootView, id);
            if (messageText == null) {
                break missingId;
            }

            // The cast throws ClassCastException if the layout's root is not a LinearLayout.
            return new LayoutGlobalLoadingDialogBinding((LinearLayout) rootView, progressBar,
                    secondaryProgressBar, titleText, messageText);
        }
        // Converts the ID that failed into its resource name so the error says which view is
        // missing.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
