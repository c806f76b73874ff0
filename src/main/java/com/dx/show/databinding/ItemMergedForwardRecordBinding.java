/*
 * Holds references to the root and four child views of one record row: an AvatarView and three
 * text views. The views are either inflated from item_merged_forward_record or supplied by the
 * caller to bind, which checks each child by id before constructing the holder. An absent child
 * makes bind throw a NullPointerException with that child's resource name, and nothing is kept
 * between calls, so each bind searches again.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dx.show.ui.widgets.AvatarView;

public final class ItemMergedForwardRecordBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    /**
     * The view at avatar_view must be an AvatarView, or the assignment in bind fails with
     * ClassCastException instead of the missing-view message.
     */
    @NonNull
    public final AvatarView avatarView;

    @NonNull
    public final TextView contentTextView;

    @NonNull
    public final TextView nameTextView;

    @NonNull
    public final TextView timeTextView;

    public ItemMergedForwardRecordBinding(@NonNull ConstraintLayout rootView,
            @NonNull AvatarView avatarView, @NonNull TextView contentTextView,
            @NonNull TextView nameTextView, @NonNull TextView timeTextView) {
        this.rootView = rootView;
        this.avatarView = avatarView;
        this.contentTextView = contentTextView;
        this.nameTextView = nameTextView;
        this.timeTextView = timeTextView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemMergedForwardRecordBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemMergedForwardRecordBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The third argument stays false whatever attachToParent is, so root is always the
        // inflated item itself, which is what bind casts and searches.
        View root = inflater.inflate(LayoutIds2.item_merged_forward_record, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemMergedForwardRecordBinding bind(@NonNull View rootView) {
        int id;
        // Lookups run in the order avatar_view, tv_content, tv_name, tv_time, and the first one
        // missing decides the message. With the avatar and tv_content present but tv_name missing,
        // id equals tv_name at the break and tv_time is never searched.
        missingId: {
            id = ResourceIds.avatar_view;
            AvatarView avatarView = ViewBindings.findChildViewById(rootView, id);
            if (avatarView == null) {
                break missingId;
            }

            id = ResourceIds.tv_content;
            TextView contentTextView = ViewBindings.findChildViewById(rootView, id);
            if (contentTextView == null) {
                break missingId;
            }

            id = ResourceIds.tv_name;
            TextView nameTextView = ViewBindings.findChildViewById(rootView, id);
            if (nameTextView == null) {
                break missingId;
            }

            id = ResourceIds.tv_time;
            TextView timeTextView = ViewBindings.findChildViewById(rootView, id);
            if (timeTextView == null) {
                break missingId;
            }

            return new ItemMergedForwardRecordBinding((ConstraintLayout) rootView, avatarView,
                    contentTextView, nameTextView, timeTextView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
