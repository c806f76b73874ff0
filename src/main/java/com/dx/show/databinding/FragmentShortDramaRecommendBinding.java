/*
 * Gives the short drama recommend fragment typed access to its root ConstraintLayout and seven
 * required child views. inflate creates the tree from the recommend layout, optionally adds it to
 * a parent, and hands the root to bind. bind resolves each child by id in a fixed order, nesting
 * one null check per view, and builds the binding only if none is missing. It mirrors the rank
 * binding except that its list comes from the recommend_list id and is exposed as recommendList.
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

public final class FragmentShortDramaRecommendBinding implements ViewBinding {
    /**
     * Root of the inflated tree; bind casts the view it receives to ConstraintLayout instead of
     * searching for it.
     */
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final ImageView imageView;

    @NonNull
    public final FrameLayout frameLayout;

    @NonNull
    public final FrameLayout container;

    @NonNull
    public final DefaultEmptyStateView emptyStateView;

    @NonNull
    public final EmbeddedRefreshLoadLayout refreshLoadLayout;

    /**
     * The RecyclerView bound from the recommend_list id; the other six children use the same ids
     * as the rank binding.
     */
    @NonNull
    public final RecyclerView recommendList;

    @NonNull
    public final TextView textView;

    /**
     * Stores the arguments without checking them, so the non-null guarantee on each field depends
     * on bind having rejected missing views first.
     */
    public FragmentShortDramaRecommendBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView imageView, @NonNull FrameLayout frameLayout, @NonNull FrameLayout container, @NonNull DefaultEmptyStateView emptyStateView, @NonNull EmbeddedRefreshLoadLayout refreshLoadLayout, @NonNull RecyclerView recommendList, @NonNull TextView textView) {
        this.rootView = rootView;
        this.imageView = imageView;
        this.frameLayout = frameLayout;
        this.container = container;
        this.emptyStateView = emptyStateView;
        this.refreshLoadLayout = refreshLoadLayout;
        this.recommendList = recommendList;
        this.textView = textView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentShortDramaRecommendBinding bind(@NonNull View rootView) {
        // Holds the id of the lookup in progress; because it is updated before each search, the
        // throw below reports the first view that failed.
        int id;
        id = ResourceIds.image_view;
        // Each search covers the descendants of rootView; a null here skips every later lookup and
        // goes straight to the throw.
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
                            // If this lookup fails, the error names recommend_list even though the
                            // five views before it were found.
                            id = ResourceIds.recommend_list;
                            RecyclerView recommendList = ViewBindings.findChildViewById(rootView, id);
                            if (recommendList != null) {
                                id = ResourceIds.text_view;
                                TextView textView = ViewBindings.findChildViewById(rootView, id);
                                if (textView != null) {
                                    // Only reached when all seven children exist; a root that is
                                    // not a ConstraintLayout throws ClassCastException here.
                                    return new FragmentShortDramaRecommendBinding((ConstraintLayout) rootView, imageView, frameLayout, container, emptyStateView, refreshLoadLayout, recommendList, textView);
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName turns the int id into its package, type and entry name, so the message
        // shows a readable resource name instead of a number.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    @NonNull
    public static FragmentShortDramaRecommendBinding inflate(@NonNull LayoutInflater inflater) {
        // Convenience form with no parent and no attach, giving a detached tree.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentShortDramaRecommendBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false so the returned view is the layout's root, which bind
        // expects; attaching is done by hand below.
        View root = inflater.inflate(LayoutIds2.fragment_short_drama_recommend, parent, false);
        if (attachToParent) {
            // Requires a non-null parent whenever attachToParent is true.
            parent.addView(root);
        }
        // The binding is created after any attach, so a missing child throws with the root already
        // added to the parent.
        return bind(root);
    }
}
