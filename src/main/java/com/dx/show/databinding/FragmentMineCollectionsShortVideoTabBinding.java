/*
 * Binds the views of the fragment_mine_collections_short_video_tab layout, whose root is an
 * EmbeddedRefreshLoadLayout. Both inflate methods end in bind. bind finds three descendants by ID,
 * treats the root itself as the refresh layout, and then finds the list; the first missing ID ends
 * the lookup with an exception that names it. The resulting binding exposes the root twice, as
 * rootLayout and as refreshLayout.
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

public final class FragmentMineCollectionsShortVideoTabBinding implements ViewBinding {

    @NonNull
    public final EmbeddedRefreshLoadLayout rootLayout;

    @NonNull
    public final FrameLayout frameLayout;

    @NonNull
    public final ConstraintLayout constraintLayout;

    @NonNull
    public final DefaultEmptyStateView emptyStateView;

    /**
     * This is the same object as rootLayout, because bind passes the single cast of the root for
     * both constructor arguments.
     */
    @NonNull
    public final EmbeddedRefreshLoadLayout refreshLayout;

    @NonNull
    public final RecyclerView recyclerView;

    public FragmentMineCollectionsShortVideoTabBinding(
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
    public static FragmentMineCollectionsShortVideoTabBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentMineCollectionsShortVideoTabBinding inflate(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent,
        boolean attachToParent) {
        // The parent is given only so layout params can be built; attaching is done by the next
        // step, which requires a non-null parent when attachToParent is true.
        View root = inflater.inflate(LayoutIds2.fragment_mine_collections_short_video_tab, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentMineCollectionsShortVideoTabBinding bind(@NonNull View rootView) {
        int id;
        // Any failed lookup breaks to the error path, where id still holds the ID that was being
        // searched.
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

            // No lookup happens here, because the refresh layout is the root itself. A root of
            // another type throws ClassCastException at this point, after the first three checks
            // have passed but before the list is looked up.
            EmbeddedRefreshLoadLayout refreshLayout = (EmbeddedRefreshLoadLayout) rootView;

            // The list is sought under shortVideoRecyclerView; the social tab binding fills the
            // same fields but looks up a different list ID.
            id = ResourceIds.shortVideoRecyclerView;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            return new FragmentMineCollectionsShortVideoTabBinding(
                refreshLayout, frameLayout, constraintLayout, emptyStateView, refreshLayout, recyclerView);
        }
        // Turns the failing ID into its resource name so the NullPointerException message
        // identifies the absent view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
