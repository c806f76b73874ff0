/*
 * Holds the three text views of a confirmation dialog layout under its LinearLayout root. inflate
 * loads LayoutIds2.dialogAppConfirm, and bind resolves the texts by id in order. bind either
 * throws with the first missing id's resource name or returns a fully populated binding.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class DialogAppConfirmBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final TextView confirmText;

    /**
     * Bound to the view with id ResourceIds.labelText.
     */
    @NonNull
    public final TextView cancelText;

    /**
     * Bound to the view with id ResourceIds.messageText.
     */
    @NonNull
    public final TextView titleText;

    public DialogAppConfirmBinding(@NonNull LinearLayout rootView, @NonNull TextView confirmText,
            @NonNull TextView cancelText, @NonNull TextView titleText) {
        this.rootView = rootView;
        this.confirmText = confirmText;
        this.cancelText = cancelText;
        this.titleText = titleText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogAppConfirmBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogAppConfirmBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated detached; when attachToParent is true the root is added to parent afterward, so
        // parent must then be non-null.
        View root = inflater.inflate(LayoutIds2.dialogAppConfirm, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogAppConfirmBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first missing view.
        int id;
        // confirmText is checked first, then labelText, then messageText; the earliest missing one
        // is the id reported.
        missingId: {
            id = ResourceIds.confirmText;
            TextView confirmText = ViewBindings.findChildViewById(rootView, id);
            if (confirmText == null) {
                break missingId;
            }

            id = ResourceIds.labelText;
            TextView cancelText = ViewBindings.findChildViewById(rootView, id);
            if (cancelText == null) {
                break missingId;
            }

            id = ResourceIds.messageText;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            // The root is cast to LinearLayout only after all three texts are found; a root of
            // another type throws ClassCastException here.
            return new DialogAppConfirmBinding((LinearLayout) rootView, confirmText, cancelText,
                    titleText);
        }
        // Only a break reaches this line, with id set to the failed lookup; getResourceName turns
        // that id into a readable name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
