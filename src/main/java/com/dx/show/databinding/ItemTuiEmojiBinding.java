/*
 * Binds an item view rooted in a FrameLayout that has a single required AppCompatImageView child.
 * inflate creates the view and passes it to bind, which throws if that child is absent.
 */
package com.dx.show.databinding;

import app.resources.ResourceIds;
import app.resources.LayoutIds2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemTuiEmojiBinding implements ViewBinding {
    @NonNull
    public final FrameLayout rootView;

    @NonNull
    public final AppCompatImageView emojiImage;

    public ItemTuiEmojiBinding(@NonNull FrameLayout rootView, @NonNull AppCompatImageView emojiImage) {
        this.rootView = rootView;
        this.emojiImage = emojiImage;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemTuiEmojiBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemTuiEmojiBinding inflate(@NonNull LayoutInflater inflater,
                                              @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching so the item root is returned, then adds it to parent only if
        // asked, which needs a non-null parent.
        View root = inflater.inflate(LayoutIds2.k4, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemTuiEmojiBinding bind(@NonNull View rootView) {
        // With one child to check, no labelled block is needed. The ID is tested once and, if no
        // matching view is found, turned into its resource name for the NullPointerException
        // message.
        int id = ResourceIds.q4;
        AppCompatImageView emojiImage = ViewBindings.findChildViewById(rootView, id);
        if (emojiImage == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        // The root must be a FrameLayout or this cast throws ClassCastException.
        return new ItemTuiEmojiBinding((FrameLayout) rootView, emojiImage);
    }
}
