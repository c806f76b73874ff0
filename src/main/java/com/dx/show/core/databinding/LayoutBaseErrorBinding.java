/*
 * Binds the error-state layout: it finds the icon image and message text under a ConstraintLayout
 * root and keeps them, together with the root, as public final fields. The inflate overloads
 * inflate the layout unattached, add it to the parent only when asked, and pass it to bind. bind
 * looks up each required view in turn and throws on the first one that is missing.
 */
package com.dx.show.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources.DialogViewIds;
import app.resources.LayoutId;

public final class LayoutBaseErrorBinding implements ViewBinding {
    @NonNull public final ConstraintLayout rootView;

    @NonNull public final AppCompatImageView iconImage;

    @NonNull public final AppCompatTextView messageText;

    public LayoutBaseErrorBinding(@NonNull ConstraintLayout rootView,
            @NonNull AppCompatImageView iconImage, @NonNull AppCompatTextView messageText) {
        this.rootView = rootView;
        this.iconImage = iconImage;
        this.messageText = messageText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutBaseErrorBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutBaseErrorBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The root is inflated unattached and then added by hand, so the inflated root itself is
        // what gets bound; attachToParent true with a null parent throws NullPointerException.
        View root = inflater.inflate(LayoutId.layoutBaseError, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutBaseErrorBinding bind(@NonNull View rootView) {
        // After a break, id still holds the ID that failed. If the icon is found but the message
        // is not, for example, the exception names errorMessageText.
        int id;
        missingId: {
            id = DialogViewIds.errorIconImage;
            AppCompatImageView iconImage = ViewBindings.findChildViewById(rootView, id);
            if (iconImage == null) {
                break missingId;
            }

            id = DialogViewIds.errorMessageText;
            AppCompatTextView messageText = ViewBindings.findChildViewById(rootView, id);
            if (messageText == null) {
                break missingId;
            }

            // The cast requires the layout's root to be a ConstraintLayout; any other root type
            // throws ClassCastException.
            return new LayoutBaseErrorBinding((ConstraintLayout) rootView, iconImage, messageText);
        }
        // Resolves the numeric ID to its resource name for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
