/*
 * The inflate overloads inflate the loading-view layout without attaching it, add it to the parent
 * when asked, and pass the root to bind. bind makes sure the message text exists and then wraps
 * the root together with it. When the message view is missing, bind throws NullPointerException
 * with the resource name of that ID.
 */
package com.dx.show.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dx.show.core.widget.alpha.UIAlphaLinearLayout;

import app.resources.DialogViewIds;
import app.resources.LayoutId;

/**
 * Binding for the loading view: one required message under a UIAlphaLinearLayout root.
 */
public final class LayoutBaseLoadingViewBinding implements ViewBinding {
    /**
     * This is the same object as the inflated layout root, cast to UIAlphaLinearLayout.
     */
    @NonNull public final UIAlphaLinearLayout rootView;

    @NonNull public final TextView messageText;

    public LayoutBaseLoadingViewBinding(@NonNull UIAlphaLinearLayout rootView,
            @NonNull TextView messageText) {
        this.rootView = rootView;
        this.messageText = messageText;
    }

    @Override
    @NonNull
    public UIAlphaLinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutBaseLoadingViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutBaseLoadingViewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The root is inflated unattached and added by hand, so bind always receives the layout's
        // own root; attachToParent true with a null parent throws NullPointerException.
        View root = inflater.inflate(LayoutId.layoutBaseLoadingView, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutBaseLoadingViewBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // This is the only required view, so id still holds this value whenever the
            // missing-view path runs.
            id = DialogViewIds.loadingViewMessageText;
            TextView messageText = ViewBindings.findChildViewById(rootView, id);
            if (messageText == null) {
                break missingId;
            }

            // Throws ClassCastException if the layout's root is not a UIAlphaLinearLayout.
            return new LayoutBaseLoadingViewBinding((UIAlphaLinearLayout) rootView, messageText);
        }
        // Reached only when the message text lookup returns null.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
