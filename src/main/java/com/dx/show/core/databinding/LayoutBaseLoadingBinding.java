/*
 * Binds the loading layout: it finds a progress bar and a message text under a LinearLayoutCompat
 * root and exposes all three as public final fields. The inflate overloads inflate the layout
 * unattached, add it to the parent only on request, and hand the root to bind. bind looks for the
 * progress bar first and then the message, and stops at the first view that is missing.
 */
package com.dx.show.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources.DialogViewIds;
import app.resources.LayoutId;

public final class LayoutBaseLoadingBinding implements ViewBinding {
    @NonNull public final LinearLayoutCompat rootView;

    @NonNull public final ProgressBar progressBar;

    @NonNull public final AppCompatTextView messageText;

    public LayoutBaseLoadingBinding(@NonNull LinearLayoutCompat rootView,
            @NonNull ProgressBar progressBar, @NonNull AppCompatTextView messageText) {
        this.rootView = rootView;
        this.progressBar = progressBar;
        this.messageText = messageText;
    }

    @Override
    @NonNull
    public LinearLayoutCompat getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutBaseLoadingBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutBaseLoadingBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching so the layout root itself is returned and bound;
        // attachToParent true with a null parent throws NullPointerException at addView.
        View root = inflater.inflate(LayoutId.layoutBaseLoading, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutBaseLoadingBinding bind(@NonNull View rootView) {
        // Because id is overwritten before each lookup, it names the view that failed. A missing
        // progress bar reports loadingProgressBar, and the message text is not checked at all.
        int id;
        missingId: {
            id = DialogViewIds.loadingProgressBar;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = DialogViewIds.loadingMessageText;
            AppCompatTextView messageText = ViewBindings.findChildViewById(rootView, id);
            if (messageText == null) {
                break missingId;
            }

            // The cast throws ClassCastException if the inflated root is not a LinearLayoutCompat.
            return new LayoutBaseLoadingBinding((LinearLayoutCompat) rootView, progressBar,
                    messageText);
        }
        // Converts the ID that failed into its resource name for the exception text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
