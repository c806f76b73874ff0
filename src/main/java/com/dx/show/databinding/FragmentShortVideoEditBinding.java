/*
 * Wraps the short video edit fragment layout, whose only exposed view is its root FrameLayout.
 * bind performs no child lookup: it casts the root and stores that same object in both fields, so
 * rootView and frameSlot always refer to one view.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

public final class FragmentShortVideoEditBinding implements ViewBinding {
    @NonNull
    public final FrameLayout rootView;

    /**
     * Always the same object as rootView; bind passes the root for both arguments.
     */
    @NonNull
    public final FrameLayout frameSlot;

    public FragmentShortVideoEditBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout frameSlot) {
        this.rootView = rootView;
        this.frameSlot = frameSlot;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentShortVideoEditBinding bind(@NonNull View rootView) {
        // An explicit null check, needed because no lookup touches rootView before the cast and a
        // cast alone would let null through.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        // Throws ClassCastException if the layout's root is not a FrameLayout.
        FrameLayout frameSlot = (FrameLayout) rootView;
        return new FragmentShortVideoEditBinding(frameSlot, frameSlot);
    }

    @NonNull
    public static FragmentShortVideoEditBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentShortVideoEditBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so bind receives the layout's own root, which it casts directly.
        View root = inflater.inflate(LayoutIds2.fragment_short_video_edit, parent, false);
        if (attachToParent) {
            // parent must be non-null when attachToParent is true.
            parent.addView(root);
        }
        return bind(root);
    }
}
