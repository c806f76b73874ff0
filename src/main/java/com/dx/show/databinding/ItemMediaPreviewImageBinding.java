/*
 * Binds a one-image layout whose root is a FrameLayout, exposing the root and its single
 * ImageView. inflate builds the tree and hands it to bind, which throws a NullPointerException
 * naming image_view if that child is missing.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemMediaPreviewImageBinding implements ViewBinding {
    @NonNull
    public final FrameLayout rootView;

    @NonNull
    public final ImageView imageView;

    public ItemMediaPreviewImageBinding(@NonNull FrameLayout rootView,
            @NonNull ImageView imageView) {
        this.rootView = rootView;
        this.imageView = imageView;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemMediaPreviewImageBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemMediaPreviewImageBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent while keeping attachToRoot false yields the item root with layout params
        // built for parent, and leaves attaching to the addView step below.
        View root = inflater.inflate(LayoutIds2.item_media_preview_image, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemMediaPreviewImageBinding bind(@NonNull View rootView) {
        int id;
        // There is only one lookup, so reaching the throw always means image_view was absent, and
        // the message always names that id.
        missingId: {
            id = ResourceIds.image_view;
            ImageView imageView = ViewBindings.findChildViewById(rootView, id);
            if (imageView == null) {
                break missingId;
            }

            // Even when the image was found, a root that is not a FrameLayout makes this cast
            // throw ClassCastException.
            return new ItemMediaPreviewImageBinding((FrameLayout) rootView, imageView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
