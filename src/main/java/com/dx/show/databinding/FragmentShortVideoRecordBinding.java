/*
 * Binds the short video record fragment layout, exposing its FrameLayout root and one required
 * child container. inflate creates the tree and passes the root to bind, which looks up
 * record_container and throws before any binding is built if it is absent. Both fields are final
 * and set once in the constructor.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentShortVideoRecordBinding implements ViewBinding {
    @NonNull
    public final FrameLayout rootView;

    /**
     * The child bound from record_container; it is a separate view from the root, unlike the edit
     * binding, where both fields share one object.
     */
    @NonNull
    public final FrameLayout recordContainer;

    public FragmentShortVideoRecordBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout recordContainer) {
        this.rootView = rootView;
        this.recordContainer = recordContainer;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentShortVideoRecordBinding bind(@NonNull View rootView) {
        // With only one required child, a single lookup and null check replace the nested chain
        // used by the larger bindings, and id never needs reassigning.
        int id = ResourceIds.record_container;
        FrameLayout recordContainer = ViewBindings.findChildViewById(rootView, id);
        if (recordContainer == null) {
            // getResourceName turns the int id into the record_container resource name for the
            // message.
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
        }
        // Throws ClassCastException if the layout's root is not a FrameLayout.
        return new FragmentShortVideoRecordBinding((FrameLayout) rootView, recordContainer);
    }

    @NonNull
    public static FragmentShortVideoRecordBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentShortVideoRecordBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so bind receives the layout's root, which it casts and searches.
        View root = inflater.inflate(LayoutIds2.fragment_short_video_record, parent, false);
        if (attachToParent) {
            // parent must be non-null when attachToParent is true.
            parent.addView(root);
        }
        // If record_container is missing, this throws after any attach to the parent has already
        // happened.
        return bind(root);
    }
}
