/*
 * Binds the views of the fragment_mine_frequent_viewers layout, whose root is a ConstraintLayout.
 * Unlike in the collection tab bindings, the refresh layout here is a descendant found by ID
 * rather than the root itself. inflate always delegates to bind. bind searches ten descendants in
 * a fixed order, throws naming the first missing ID, and only after that casts the root and builds
 * the binding. Several fields are filled from IDs with different names, so the field name alone
 * does not tell which ID populates it.
 */
package com.dx.show.databinding;

import app.resources.ResourceIds;
import app.resources.LayoutIds2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dx.show.ui.widgets.DefaultEmptyStateView;
import com.dx.show.ui.widgets.EmbeddedRefreshLoadLayout;

public final class FragmentMineFrequentViewersBinding implements ViewBinding {

    @NonNull
    public final ConstraintLayout rootLayout;

    /**
     * Found under the firstImageView ID.
     */
    @NonNull
    public final ImageView imageView;

    @NonNull
    public final LinearLayout firstLayout;

    @NonNull
    public final ConstraintLayout constraintLayout;

    @NonNull
    public final FrameLayout frameLayout;

    @NonNull
    public final LinearLayout secondLayout;

    @NonNull
    public final DefaultEmptyStateView emptyStateView;

    /**
     * Found under the headerLayout ID, not under an ID named after this field.
     */
    @NonNull
    public final ConstraintLayout contentLayout;

    /**
     * A descendant view here, so unlike in the tab bindings it is a different object from
     * rootLayout.
     */
    @NonNull
    public final EmbeddedRefreshLoadLayout refreshLayout;

    @NonNull
    public final RecyclerView recyclerView;

    /**
     * Found under the fourthTextView ID.
     */
    @NonNull
    public final TextView textView;

    public FragmentMineFrequentViewersBinding(
        @NonNull ConstraintLayout rootLayout,
        @NonNull ImageView imageView,
        @NonNull LinearLayout firstLayout,
        @NonNull ConstraintLayout constraintLayout,
        @NonNull FrameLayout frameLayout,
        @NonNull LinearLayout secondLayout,
        @NonNull DefaultEmptyStateView emptyStateView,
        @NonNull ConstraintLayout contentLayout,
        @NonNull EmbeddedRefreshLoadLayout refreshLayout,
        @NonNull RecyclerView recyclerView,
        @NonNull TextView textView) {
        this.rootLayout = rootLayout;
        this.imageView = imageView;
        this.firstLayout = firstLayout;
        this.constraintLayout = constraintLayout;
        this.frameLayout = frameLayout;
        this.secondLayout = secondLayout;
        this.emptyStateView = emptyStateView;
        this.contentLayout = contentLayout;
        this.refreshLayout = refreshLayout;
        this.recyclerView = recyclerView;
        this.textView = textView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    /**
     * Leaves the root detached and without layout params from a parent; callers add getRoot to a
     * container themselves.
     */
    @NonNull
    public static FragmentMineFrequentViewersBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentMineFrequentViewersBinding inflate(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent,
        boolean attachToParent) {
        // The parent supplies layout params only; attaching is handled by the conditional below,
        // which needs a non-null parent.
        View root = inflater.inflate(LayoutIds2.fragment_mine_frequent_viewers, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentMineFrequentViewersBinding bind(@NonNull View rootView) {
        int id;
        // Each null result breaks here to the shared error path, with id holding the ID of the
        // lookup that failed. For example, if the empty state view is absent, the lookups for the
        // image, the layouts and the frame have already succeeded, and the message names
        // ResourceIds.emptyStateView.
        missingId: {
            id = ResourceIds.firstImageView;
            ImageView imageView = ViewBindings.findChildViewById(rootView, id);
            if (imageView == null) {
                break missingId;
            }

            id = ResourceIds.firstLayout;
            LinearLayout firstLayout = ViewBindings.findChildViewById(rootView, id);
            if (firstLayout == null) {
                break missingId;
            }

            id = ResourceIds.constraintLayout;
            ConstraintLayout constraintLayout = ViewBindings.findChildViewById(rootView, id);
            if (constraintLayout == null) {
                break missingId;
            }

            id = ResourceIds.frequentViewersFrameLayout;
            FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
            if (frameLayout == null) {
                break missingId;
            }

            id = ResourceIds.secondLayout;
            LinearLayout secondLayout = ViewBindings.findChildViewById(rootView, id);
            if (secondLayout == null) {
                break missingId;
            }

            id = ResourceIds.emptyStateView;
            DefaultEmptyStateView emptyStateView = ViewBindings.findChildViewById(rootView, id);
            if (emptyStateView == null) {
                break missingId;
            }

            id = ResourceIds.headerLayout;
            ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }

            id = ResourceIds.refreshLayout;
            // The result is assigned as an EmbeddedRefreshLoadLayout, so a view with this ID but
            // of another class fails with ClassCastException rather than with the missing-view
            // error.
            EmbeddedRefreshLoadLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
            if (refreshLayout == null) {
                break missingId;
            }

            id = ResourceIds.frequentViewersRecyclerView;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = ResourceIds.fourthTextView;
            TextView textView = ViewBindings.findChildViewById(rootView, id);
            if (textView == null) {
                break missingId;
            }

            // The root is cast only after all ten lookups succeed, so at that point it must be a
            // ConstraintLayout.
            return new FragmentMineFrequentViewersBinding(
                (ConstraintLayout) rootView,
                imageView,
                firstLayout,
                constraintLayout,
                frameLayout,
                secondLayout,
                emptyStateView,
                contentLayout,
                refreshLayout,
                recyclerView,
                textView);
        }
        // Reports absence as a NullPointerException whose message carries the resource name of the
        // missing view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
