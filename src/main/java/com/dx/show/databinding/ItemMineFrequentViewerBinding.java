/*
 * Binds a viewer row: a ConstraintLayout root with an AvatarView, two text views and a plain View
 * at view_dot. inflate builds the tree and passes it to bind, which finds each child by id and
 * constructs the holder only when all four are present, otherwise throwing a NullPointerException
 * that names the missing id.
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

public final class ItemMineFrequentViewerBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final AvatarView avatarView;

    @NonNull
    public final TextView nameTextView;

    /**
     * Bound to the view with id tv_stats, not to an id carrying this field's name.
     */
    @NonNull
    public final TextView rankTextView;

    /**
     * Typed as View, so bind checks only that a view with id view_dot exists, not its class.
     */
    @NonNull
    public final View viewDot;

    public ItemMineFrequentViewerBinding(@NonNull ConstraintLayout rootView,
            @NonNull AvatarView avatarView, @NonNull TextView nameTextView,
            @NonNull TextView rankTextView, @NonNull View viewDot) {
        this.rootView = rootView;
        this.avatarView = avatarView;
        this.nameTextView = nameTextView;
        this.rankTextView = rankTextView;
        this.viewDot = viewDot;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemMineFrequentViewerBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates detached: with no parent, the root's layout_ attributes produce no layout
        // params until the view is added to a container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemMineFrequentViewerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutIds2.item_mine_frequent_viewer, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemMineFrequentViewerBinding bind(@NonNull View rootView) {
        int id;
        // avatar_view, tv_viewer_name, tv_stats and view_dot are searched in that order. If
        // tv_viewer_name is missing, id still holds it when the break jumps to the throw, and
        // tv_stats and view_dot are not looked up.
        missingId: {
            id = ResourceIds.avatar_view;
            AvatarView avatarView = ViewBindings.findChildViewById(rootView, id);
            if (avatarView == null) {
                break missingId;
            }

            id = ResourceIds.tv_viewer_name;
            TextView nameTextView = ViewBindings.findChildViewById(rootView, id);
            if (nameTextView == null) {
                break missingId;
            }

            id = ResourceIds.tv_stats;
            TextView rankTextView = ViewBindings.findChildViewById(rootView, id);
            if (rankTextView == null) {
                break missingId;
            }

            id = ResourceIds.view_dot;
            View viewDot = ViewBindings.findChildViewById(rootView, id);
            if (viewDot == null) {
                break missingId;
            }

            // The root must be a ConstraintLayout, otherwise this cast throws ClassCastException
            // even though every child was found.
            return new ItemMineFrequentViewerBinding((ConstraintLayout) rootView, avatarView, nameTextView, rankTextView, viewDot);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
