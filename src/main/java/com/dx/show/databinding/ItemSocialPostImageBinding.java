/*
 * Binds an item view rooted in a ConstraintLayout and exposes its five required child views as
 * fields. inflate builds the view and passes it to bind, which resolves the children in order and
 * throws on the first missing one.
 */
package com.dx.show.databinding;

import app.resources.ResourceIds;
import app.resources.LayoutIds2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;

public final class ItemSocialPostImageBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final TextView captionText;

    @NonNull
    public final ShapeableImageView coverImage;

    @NonNull
    public final ShapeableImageView thumbImage;

    @NonNull
    public final FrameLayout containerLayout;

    @NonNull
    public final ImageView badgeImage;

    /**
     * Parameter order (cover, badge, container, caption, thumb) differs from the field order;
     * coverImage and thumbImage share a type, so swapping them compiles but mixes them up.
     */
    public ItemSocialPostImageBinding(@NonNull ConstraintLayout rootView, @NonNull ShapeableImageView coverImage,
                                      @NonNull ImageView badgeImage,
                                      @NonNull FrameLayout containerLayout,
                                      @NonNull TextView captionText,
                                      @NonNull ShapeableImageView thumbImage) {
        this.rootView = rootView;
        this.captionText = captionText;
        this.coverImage = coverImage;
        this.thumbImage = thumbImage;
        this.containerLayout = containerLayout;
        this.badgeImage = badgeImage;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemSocialPostImageBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemSocialPostImageBinding inflate(@NonNull LayoutInflater inflater,
                                                     @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates against parent without attaching so the root gets LayoutParams for that parent,
        // then attaches by hand only if asked; a true flag with a null parent fails at addView.
        View root = inflater.inflate(LayoutIds2.f4, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemSocialPostImageBinding bind(@NonNull View rootView) {
        // Leaves the block with the ID of the first view that is missing.
        int id;
        // id is reassigned before each lookup, so when a lookup returns null and breaks out, id
        // still holds that view's ID. A missing badge after a found cover leaves id set to
        // ResourceIds.o6 and skips the remaining three lookups.
        missingId: {
            id = ResourceIds.q5;
            ShapeableImageView coverImage = ViewBindings.findChildViewById(rootView, id);
            if (coverImage == null) {
                break missingId;
            }

            id = ResourceIds.o6;
            ImageView badgeImage = ViewBindings.findChildViewById(rootView, id);
            if (badgeImage == null) {
                break missingId;
            }

            id = ResourceIds.z8;
            FrameLayout containerLayout = ViewBindings.findChildViewById(rootView, id);
            if (containerLayout == null) {
                break missingId;
            }

            id = ResourceIds.Ir;
            TextView captionText = ViewBindings.findChildViewById(rootView, id);
            if (captionText == null) {
                break missingId;
            }

            id = ResourceIds.Ev;
            ShapeableImageView thumbImage = ViewBindings.findChildViewById(rootView, id);
            if (thumbImage == null) {
                break missingId;
            }

            // Reached only when all five views exist; the cast fails with ClassCastException if
            // the root is not a ConstraintLayout.
            return new ItemSocialPostImageBinding((ConstraintLayout) rootView, coverImage, badgeImage,
                    containerLayout, captionText, thumbImage);
        }
        // Turns the ID into its resource name for the NullPointerException message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
