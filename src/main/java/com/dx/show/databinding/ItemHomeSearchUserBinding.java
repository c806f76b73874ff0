/*
 * Binds the home search user item layout, exposing a ConstraintLayout root, an avatar, a
 * FrameLayout and four TextViews as final fields. inflate creates the tree and passes the root to
 * bind. bind resolves the six children by ID in a fixed order and throws a NullPointerException
 * naming the first missing one, so every returned instance is fully populated.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dx.show.ui.widgets.AvatarView;

public final class ItemHomeSearchUserBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    /**
     * Bound from the shared avatar_view ID that the post and feed bindings also use.
     */
    @NonNull
    public final AvatarView avatarView;

    @NonNull
    public final FrameLayout frameLayout;

    @NonNull
    public final TextView textFirst;

    @NonNull
    public final TextView textSecond;

    @NonNull
    public final TextView textThird;

    @NonNull
    public final TextView textFourth;

    /**
     * Assigns the views as given without checks; bind is the path that guarantees none are null.
     */
    public ItemHomeSearchUserBinding(@NonNull ConstraintLayout rootView,
            @NonNull AvatarView avatarView,
            @NonNull FrameLayout frameLayout, @NonNull TextView textFirst,
            @NonNull TextView textSecond, @NonNull TextView textThird,
            @NonNull TextView textFourth) {
        this.rootView = rootView;
        this.avatarView = avatarView;
        this.frameLayout = frameLayout;
        this.textFirst = textFirst;
        this.textSecond = textSecond;
        this.textThird = textThird;
        this.textFourth = textFourth;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemHomeSearchUserBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemHomeSearchUserBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent only supplies layout params here. It must be non-null when attachToParent is
        // true, since the attach step calls addView on it.
        View root = inflater.inflate(LayoutIds2.item_home_search_user, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemHomeSearchUserBinding bind(@NonNull View rootView) {
        // Each lookup is nested inside the previous success, and id is updated first. For example,
        // if search_user_frame_layout is absent, no TextView lookup runs and the exception names
        // search_user_frame_layout.
        int id = ResourceIds.avatar_view;
        AvatarView avatarView = ViewBindings.findChildViewById(rootView, id);
        if (avatarView != null) {
            id = ResourceIds.search_user_frame_layout;
            FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
            if (frameLayout != null) {
                id = ResourceIds.search_user_text_first;
                TextView textFirst = ViewBindings.findChildViewById(rootView, id);
                if (textFirst != null) {
                    id = ResourceIds.search_user_text_second;
                    TextView textSecond = ViewBindings.findChildViewById(rootView, id);
                    if (textSecond != null) {
                        id = ResourceIds.search_user_text_third;
                        TextView textThird = ViewBindings.findChildViewById(rootView, id);
                        if (textThird != null) {
                            id = ResourceIds.search_user_text_fourth;
                            TextView textFourth = ViewBindings.findChildViewById(rootView, id);
                            if (textFourth != null) {
                                // The cast to ConstraintLayout is reached only after all six
                                // children resolve, so a root of another type throws
                                // ClassCastException rather than the missing-view error.
                                return new ItemHomeSearchUserBinding((ConstraintLayout) rootView, avatarView, frameLayout, textFirst, textSecond, textThird, textFourth);
                            }
                        }
                    }
                }
            }
        }
        // Reached only on a failed lookup; the message carries just that first missing ID's
        // resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
