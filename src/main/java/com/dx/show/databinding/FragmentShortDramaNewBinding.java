/*
 * Binds the new-releases short-drama layout to typed fields. Each inflate overload inflates the
 * layout and hands its root to bind. bind looks up seven child views, from cover_image to
 * title_text, in that order. Only a full set yields a binding; the first missing view instead
 * raises an exception with its resource name. The inflated root, kept as rootView, is what getRoot
 * returns.
 */
package com.dx.show.databinding;

import com.dx.show.R;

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

public final class FragmentShortDramaNewBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    /**
     * Holds the view found under cover_image; like every field here it is set once in the
     * constructor and never reassigned.
     */
    @NonNull
    public final ImageView coverImage;

    @NonNull
    public final FrameLayout topContainer;

    @NonNull
    public final FrameLayout bottomContainer;

    @NonNull
    public final DefaultEmptyStateView emptyState;

    @NonNull
    public final EmbeddedRefreshLoadLayout refreshLayout;

    @NonNull
    public final RecyclerView listView;

    @NonNull
    public final TextView titleText;

    /**
     * Takes already-found views and assigns them as given; it performs no lookups of its own.
     */
    public FragmentShortDramaNewBinding(@NonNull ConstraintLayout rootView,
            @NonNull ImageView coverImage, @NonNull FrameLayout topContainer,
            @NonNull FrameLayout bottomContainer, @NonNull DefaultEmptyStateView emptyState,
            @NonNull EmbeddedRefreshLoadLayout refreshLayout, @NonNull RecyclerView listView,
            @NonNull TextView titleText) {
        this.rootView = rootView;
        this.coverImage = coverImage;
        this.topContainer = topContainer;
        this.bottomContainer = bottomContainer;
        this.emptyState = emptyState;
        this.refreshLayout = refreshLayout;
        this.listView = listView;
        this.titleText = titleText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentShortDramaNewBinding inflate(@NonNull LayoutInflater inflater) {
        // Shorthand for a detached inflate with no parent, so the root carries no parent layout
        // params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentShortDramaNewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Never attaches during inflation, since attachToRoot is false; parent, when given, is
        // used only for the root's layout params.
        View root = inflater.inflate(R.layout.fragment_short_drama_new, parent, false);
        if (attachToParent) {
            // Attaching by hand here requires parent to be non-null whenever attachToParent is
            // true.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentShortDramaNewBinding bind(@NonNull View rootView) {
        // A missing view breaks out with its id, which the exception below reports.
        int id;
        missingId: {
            // The first lookup in a fixed order; because each null ends the block at once, views
            // after a missing one are never searched.
            id = R.id.cover_image;
            ImageView coverImage = ViewBindings.findChildViewById(rootView, id);
            if (coverImage == null) {
                break missingId;
            }

            id = R.id.top_container;
            FrameLayout topContainer = ViewBindings.findChildViewById(rootView, id);
            if (topContainer == null) {
                break missingId;
            }

            id = R.id.bottom_container;
            FrameLayout bottomContainer = ViewBindings.findChildViewById(rootView, id);
            if (bottomContainer == null) {
                break missingId;
            }

            id = R.id.empty_state;
            DefaultEmptyStateView emptyState = ViewBindings.findChildViewById(rootView, id);
            if (emptyState == null) {
                break missingId;
            }

            id = R.id.refresh_layout;
            // The assignment casts the found view to EmbeddedRefreshLoadLayout, so a view of
            // another class with this id throws ClassCastException.
            EmbeddedRefreshLoadLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
            if (refreshLayout == null) {
                break missingId;
            }

            id = R.id.list_view;
            RecyclerView listView = ViewBindings.findChildViewById(rootView, id);
            if (listView == null) {
                break missingId;
            }

            id = R.id.title_text;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            // All seven views were found; the cast of the root to ConstraintLayout fails if the
            // layout's top element is of another class.
            return new FragmentShortDramaNewBinding((ConstraintLayout) rootView, coverImage,
                    topContainer, bottomContainer, emptyState, refreshLayout, listView, titleText);
        }
        // The id left by the break is turned into a resource name, so a missing title_text, for
        // example, is reported by its name and not its number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
