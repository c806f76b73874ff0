/*
 * Binds the layout LayoutIds.fragmentTabPlaceholder, whose FrameLayout root holds one required
 * TextView; both inflate forms feed bind, which throws NullPointerException naming the id if that
 * text view is absent.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentTabPlaceholderBinding implements ViewBinding {
    @NonNull
    public final FrameLayout rootView;

    @NonNull
    public final TextView placeholderText;

    public FragmentTabPlaceholderBinding(
            @NonNull FrameLayout rootView,
            @NonNull TextView placeholderText
    ) {
        this.rootView = rootView;
        this.placeholderText = placeholderText;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentTabPlaceholderBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentTabPlaceholderBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // Inflated unattached so the root itself is returned; a requested attach is done by
        // addView afterwards and needs a non-null parent.
        View root = inflater.inflate(LayoutIds.fragmentTabPlaceholder, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentTabPlaceholderBinding bind(@NonNull View rootView) {
        int id;
        id = ResourceIds.tabPlaceholderText;
        // Searched among the root's children only, so the root's own id cannot match; a
        // non-TextView under this id fails with ClassCastException.
        TextView placeholderText = ViewBindings.findChildViewById(rootView, id);
        if (placeholderText != null) {
            return new FragmentTabPlaceholderBinding((FrameLayout) rootView, placeholderText);
        }

        // Only one lookup exists, so id here is always ResourceIds.tabPlaceholderText.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
