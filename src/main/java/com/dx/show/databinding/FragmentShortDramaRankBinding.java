/*
 * Gives the short drama rank fragment typed access to its root ConstraintLayout and seven required
 * child views, so callers do not repeat findViewById lookups. inflate builds the tree from the
 * rank layout resource, attaches it to a parent if asked, and passes the layout's own root to
 * bind. bind looks up each child by id in a fixed order and either returns a fully populated
 * binding or throws on the first view it cannot find. Every field is final and set once in the
 * constructor, so a binding never changes after creation.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dx.show.ui.widgets.DefaultEmptyStateView;
import com.dx.show.ui.widgets.EmbeddedRefreshLoadLayout;

public final class FragmentShortDramaRankBinding implements ViewBinding {
    /**
     * The view given to bind, cast rather than looked up; getRoot returns it, and it is the node
     * every child lookup starts from.
     */
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final ImageView imageView;

    @NonNull
    public final FrameLayout frameLayout;

    /**
     * Distinct from frameLayout above: both are FrameLayout, but they come from the separate ids
     * frame_layout and container.
     */
    @NonNull
    public final FrameLayout container;

    @NonNull
    public final DefaultEmptyStateView emptyStateView;

    @NonNull
    public final EmbeddedRefreshLoadLayout refreshLoadLayout;

    /**
     * The list bound from the rank_list id; the recommend binding has the same structure except
     * for this id and field.
     */
    @NonNull
    public final RecyclerView rankList;

    @NonNull
    public final TextView textView;

    /**
     * Arguments are assigned without checks, so the non-null promise on each field holds only
     * because bind passes views it has already null-checked.
     */
    public FragmentShortDramaRankBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView imageView, @NonNull FrameLayout frameLayout, @NonNull FrameLayout container, @NonNull DefaultEmptyStateView emptyStateView, @NonNull EmbeddedRefreshLoadLayout refreshLoadLayout, @NonNull RecyclerView rankList, @NonNull TextView textView) {
        this.rootView = rootView;
        this.imageView = imageView;
        this.frameLayout = frameLayout;
        this.container = container;
        this.emptyStateView = emptyStateView;
        this.refreshLoadLayout = refreshLoadLayout;
        this.rankList = rankList;
        this.textView = textView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentShortDramaRankBinding bind(@NonNull View rootView) {
        // id is reassigned before each lookup so that, when one fails, the exception built after
        // the nested checks names the view that was actually missing rather than the first one
        // tried.
        int id;
        id = ResourceIds.image_view;
        // findChildViewById searches the descendants of rootView for the id; a null result skips
        // every remaining lookup and falls through to the throw.
        ImageView imageView = ViewBindings.findChildViewById(rootView, id);
        if (imageView != null) {
            id = ResourceIds.frame_layout;
            FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
            if (frameLayout != null) {
                id = ResourceIds.container;
                FrameLayout container = ViewBindings.findChildViewById(rootView, id);
                if (container != null) {
                    id = ResourceIds.empty_state_view;
                    DefaultEmptyStateView emptyStateView = ViewBindings.findChildViewById(rootView, id);
                    if (emptyStateView != null) {
                        id = ResourceIds.refresh_load_layout;
                        EmbeddedRefreshLoadLayout refreshLoadLayout = ViewBindings.findChildViewById(rootView, id);
                        if (refreshLoadLayout != null) {
                            id = ResourceIds.rank_list;
                            RecyclerView rankList = ViewBindings.findChildViewById(rootView, id);
                            if (rankList != null) {
                                id = ResourceIds.text_view;
                                TextView textView = ViewBindings.findChildViewById(rootView, id);
                                if (textView != null) {
                                    // Reached only when all seven lookups succeed; the cast throws
                                    // ClassCastException if the layout's root is not a
                                    // ConstraintLayout.
                                    return new FragmentShortDramaRankBinding((ConstraintLayout) rootView, imageView, frameLayout, container, emptyStateView, refreshLoadLayout, rankList, textView);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Example: if image_view and frame_layout are found but container is absent, id still
        // holds ResourceIds.container, so the message ends with that resource's full name.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    @NonNull
    public static FragmentShortDramaRankBinding inflate(@NonNull LayoutInflater inflater) {
        // Builds a detached tree with no parent, so nothing supplies LayoutParams for the root.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentShortDramaRankBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed so LayoutInflater can build LayoutParams for the root, but
        // attachToRoot is always false, so inflate returns the layout's own root rather than the
        // parent and bind searches the right tree.
        View root = inflater.inflate(LayoutIds2.fragment_short_drama_rank, parent, false);
        if (attachToParent) {
            // When attachToParent is true, parent must be non-null for this call.
            parent.addView(root);
        }
        // Binding happens after any attach, so a missing child throws after the root has already
        // been added to the parent.
        return bind(root);
    }
}
