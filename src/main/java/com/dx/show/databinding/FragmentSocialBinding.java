/*
 * Wraps the views of layout LayoutIds2.fragmentSocial in one object of typed, non-null references,
 * built either by inflating that layout or by binding a root that is already inflated. Both
 * inflate overloads end in bind, which looks up nine descendants by resource ID in a fixed order
 * through nested null checks. It then hands them with the root to the constructor, which only
 * stores them. A missing view stops the binding with a NullPointerException naming the first
 * absent ID, so a caller gets either every reference or no binding at all.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dx.show.ui.widgets.DefaultEmptyStateView;
import com.dx.show.ui.widgets.EmbeddedRefreshLoadLayout;
import com.dx.show.ui.widgets.MessageBadgeView;

/**
 * All fields are final and are set once in the constructor, and bind builds an instance only after
 * every lookup succeeded, so code holding a binding can read any field without a null check.
 */
public final class FragmentSocialBinding implements ViewBinding {
    /**
     * Returned by getRoot. bind casts the passed root to ConstraintLayout only at the very end, so
     * a root of another class still goes through every lookup before failing with
     * ClassCastException.
     */
    @NonNull
    public final ConstraintLayout rootLayout;

    @NonNull
    public final MessageBadgeView badgeView;

    @NonNull
    public final ConstraintLayout contentLayout;

    @NonNull
    public final DefaultEmptyStateView emptyStateView;

    @NonNull
    public final ImageView primaryImage;

    @NonNull
    public final EmbeddedRefreshLoadLayout refreshLayout;

    @NonNull
    public final View dividerView;

    /**
     * Filled by bind with the view found under ResourceIds.footerView, not under an ID of its own
     * name.
     */
    @NonNull
    public final View mainTabStatusBarSpacer;

    /**
     * Filled by bind from ResourceIds.socialList.
     */
    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final ImageView secondaryImage;

    /**
     * Parameters follow bind's lookup order, not the field declaration order; two ImageViews and
     * two plain Views sit side by side, so swapping two arguments of one type still compiles.
     */
    public FragmentSocialBinding(@NonNull ConstraintLayout rootLayout, @NonNull ImageView primaryImage,
            @NonNull ImageView secondaryImage, @NonNull ConstraintLayout contentLayout,
            @NonNull DefaultEmptyStateView emptyStateView, @NonNull View dividerView,
            @NonNull EmbeddedRefreshLoadLayout refreshLayout, @NonNull RecyclerView recyclerView,
            @NonNull MessageBadgeView badgeView, @NonNull View mainTabStatusBarSpacer) {
        this.rootLayout = rootLayout;
        this.primaryImage = primaryImage;
        this.secondaryImage = secondaryImage;
        this.contentLayout = contentLayout;
        this.emptyStateView = emptyStateView;
        this.dividerView = dividerView;
        this.refreshLayout = refreshLayout;
        this.recyclerView = recyclerView;
        this.badgeView = badgeView;
        this.mainTabStatusBarSpacer = mainTabStatusBarSpacer;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static FragmentSocialBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root gets no layout params from a container and stays
        // detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentSocialBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The parent is passed, but the root is always inflated unattached, so the inflater can
        // still build layout params matching the parent's type; attaching is done by hand below.
        View root = inflater.inflate(LayoutIds2.fragmentSocial, parent, false);
        // With attachToParent true the parent must be non-null, or addView is called on null and
        // throws NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentSocialBinding bind(@NonNull View rootView) {
        // id is reassigned before each lookup, so after a failed lookup it still holds the ID that
        // was not found; the first miss ends the chain and later views are never searched.
        int id = ResourceIds.primaryImage;
        // findChildViewById searches the children of rootView and their descendants, not rootView
        // itself, and returns null when nothing matches; a view of another class under this ID
        // fails the cast.
        ImageView primaryImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (primaryImage != null) {
            id = ResourceIds.secondaryImage;
            ImageView secondaryImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (secondaryImage != null) {
                id = ResourceIds.contentLayout;
                ConstraintLayout contentLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
                if (contentLayout != null) {
                    id = ResourceIds.emptyStateView;
                    DefaultEmptyStateView emptyStateView = (DefaultEmptyStateView) ViewBindings.findChildViewById(rootView, id);
                    if (emptyStateView != null) {
                        id = ResourceIds.dividerView;
                        View dividerView = ViewBindings.findChildViewById(rootView, id);
                        if (dividerView != null) {
                            id = ResourceIds.refreshLayout;
                            EmbeddedRefreshLoadLayout refreshLayout = (EmbeddedRefreshLoadLayout) ViewBindings.findChildViewById(rootView, id);
                            if (refreshLayout != null) {
                                id = ResourceIds.socialList;
                                RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
                                if (recyclerView != null) {
                                    id = ResourceIds.badgeView;
                                    MessageBadgeView badgeView = (MessageBadgeView) ViewBindings.findChildViewById(rootView, id);
                                    if (badgeView != null) {
                                        id = ResourceIds.footerView;
                                        View footerView = ViewBindings.findChildViewById(rootView, id);
                                        if (footerView != null) {
                                            // Reached only when all nine lookups return non-null.
                                            return new FragmentSocialBinding((ConstraintLayout) rootView, primaryImage,
                                                    secondaryImage, contentLayout, emptyStateView, dividerView,
                                                    refreshLayout, recyclerView, badgeView, footerView);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // For example, if both images are found but the content layout is not, id still equals
        // ResourceIds.contentLayout and its full resource name goes into the message;
        // getResourceName itself throws Resources.NotFoundException for an ID the resources do not
        // know.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
