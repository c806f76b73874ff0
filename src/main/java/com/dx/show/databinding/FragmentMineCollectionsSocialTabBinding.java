/*
 * Binds the views of the fragment_mine_collections_social_tab layout, with the same shape and
 * lookup order as the short video tab binding. Its EmbeddedRefreshLoadLayout root holds a frame, a
 * constraint layout, an empty state view and a RecyclerView. inflate always delegates to bind, and
 * bind either returns a binding with every view set or throws, naming the first ID it could not
 * find.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dx.show.ui.widgets.DefaultEmptyStateView;
import com.dx.show.ui.widgets.EmbeddedRefreshLoadLayout;

public final class FragmentMineCollectionsSocialTabBinding implements ViewBinding {

    @NonNull
    public final EmbeddedRefreshLoadLayout rootLayout;

    @NonNull
    public final FrameLayout frameLayout;

    @NonNull
    public final ConstraintLayout constraintLayout;

    @NonNull
    public final DefaultEmptyStateView emptyStateView;

    /**
     * Shares its object with rootLayout, so code that configures refreshing through this field
     * acts on the top-level view.
     */
    @NonNull
    public final EmbeddedRefreshLoadLayout refreshLayout;

    @NonNull
    public final RecyclerView recyclerView;

    public FragmentMineCollectionsSocialTabBinding(
        @NonNull EmbeddedRefreshLoadLayout rootLayout,
        @NonNull FrameLayout frameLayout,
        @NonNull ConstraintLayout constraintLayout,
        @NonNull DefaultEmptyStateView emptyStateView,
        @NonNull EmbeddedRefreshLoadLayout refreshLayout,
        @NonNull RecyclerView recyclerView) {
        this.rootLayout = rootLayout;
        this.frameLayout = frameLayout;
        this.constraintLayout = constraintLayout;
        this.emptyStateView = emptyStateView;
        this.refreshLayout = refreshLayout;
        this.recyclerView = recyclerView;
    }

    @Override
    @NonNull
    public EmbeddedRefreshLoadLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static FragmentMineCollectionsSocialTabBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root's own layout attributes produce no layout params until the
        // caller adds it to a container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentMineCollectionsSocialTabBinding inflate(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent,
        boolean attachToParent) {
        View root = inflater.inflate(LayoutIds2.fragment_mine_collections_social_tab, parent, false);
        // Runs before bind, so a later missing-view exception leaves the inflated root already
        // added to parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentMineCollectionsSocialTabBinding bind(@NonNull View rootView) {
        int id;
        // The labeled block lets every check share one error path; id is updated before each
        // lookup to keep the message accurate.
        missingId: {
            id = ResourceIds.frameLayout;
            FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
            if (frameLayout == null) {
                break missingId;
            }

            id = ResourceIds.constraintLayout;
            ConstraintLayout constraintLayout = ViewBindings.findChildViewById(rootView, id);
            if (constraintLayout == null) {
                break missingId;
            }

            id = ResourceIds.emptyStateView;
            DefaultEmptyStateView emptyStateView = ViewBindings.findChildViewById(rootView, id);
            if (emptyStateView == null) {
                break missingId;
            }

            // No lookup checks this cast: bind requires rootView itself to be an
            // EmbeddedRefreshLoadLayout and fails with ClassCastException otherwise.
            EmbeddedRefreshLoadLayout refreshLayout = (EmbeddedRefreshLoadLayout) rootView;

            // Only this ID distinguishes the social tab's lookup sequence from the short video
            // tab's.
            id = ResourceIds.socialRecyclerView;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            return new FragmentMineCollectionsSocialTabBinding(
                refreshLayout, frameLayout, constraintLayout, emptyStateView, refreshLayout, recyclerView);
        }
        // getResourceName resolves the ID against rootView's resources, so the ID must exist there
        // for the message to be built.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
