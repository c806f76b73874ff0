/*
 * Binds layout LayoutIds2.fragmentSocialLikeUsers into one object of typed references to its root
 * and eight descendant views, built by inflating that layout or by binding a root already
 * inflated. Both inflate overloads pass the root to bind, which finds the eight views in a fixed
 * order through nested null checks and hands them to a constructor that only stores them. A
 * missing view yields a NullPointerException naming the first absent ID instead of a partial
 * binding.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;
import app.resources.ResourceIds;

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

import com.dx.show.ui.widgets.EmbeddedRefreshLoadLayout;

public final class FragmentSocialLikeUsersBinding implements ViewBinding {
    /**
     * Returned by getRoot. bind casts the root to ConstraintLayout only after all eight lookups
     * succeed, so a root of another class fails there with ClassCastException.
     */
    @NonNull
    public final ConstraintLayout rootLayout;

    @NonNull
    public final FrameLayout footerFrame;

    @NonNull
    public final ImageView backIcon;

    @NonNull
    public final FrameLayout headerFrame;

    @NonNull
    public final EmbeddedRefreshLoadLayout refreshLayout;

    @NonNull
    public final TextView countText;

    @NonNull
    public final ConstraintLayout contentLayout;

    /**
     * Filled by bind from ResourceIds.likeUsersList rather than an ID named after the field.
     */
    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final LinearLayout actionRow;

    /**
     * Parameters follow bind's lookup order, not field order; the two FrameLayouts and two
     * ConstraintLayouts can be swapped without a compile error.
     */
    public FragmentSocialLikeUsersBinding(@NonNull ConstraintLayout rootLayout, @NonNull ImageView backIcon,
            @NonNull FrameLayout headerFrame, @NonNull ConstraintLayout contentLayout,
            @NonNull LinearLayout actionRow, @NonNull FrameLayout footerFrame,
            @NonNull EmbeddedRefreshLoadLayout refreshLayout, @NonNull RecyclerView recyclerView,
            @NonNull TextView countText) {
        this.rootLayout = rootLayout;
        this.backIcon = backIcon;
        this.headerFrame = headerFrame;
        this.contentLayout = contentLayout;
        this.actionRow = actionRow;
        this.footerFrame = footerFrame;
        this.refreshLayout = refreshLayout;
        this.recyclerView = recyclerView;
        this.countText = countText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static FragmentSocialLikeUsersBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, leaving the root detached and without container layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentSocialLikeUsersBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The root is always inflated unattached while the parent is still passed, so layout
        // params match the parent's type; attaching happens by hand below.
        View root = inflater.inflate(LayoutIds2.fragmentSocialLikeUsers, parent, false);
        // When attachToParent is true, parent must be non-null or addView throws
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentSocialLikeUsersBinding bind(@NonNull View rootView) {
        // id tracks the ID currently sought, so after the first failed lookup it still names that
        // view, and no later lookups run.
        int id = ResourceIds.backIcon;
        // findChildViewById searches below rootView, not rootView itself, and returns null on no
        // match; a wrong view class under the ID fails the cast instead.
        ImageView backIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (backIcon != null) {
            id = ResourceIds.headerFrame;
            FrameLayout headerFrame = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (headerFrame != null) {
                id = ResourceIds.contentLayout;
                ConstraintLayout contentLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
                if (contentLayout != null) {
                    id = ResourceIds.actionRow;
                    LinearLayout actionRow = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
                    if (actionRow != null) {
                        id = ResourceIds.footerFrame;
                        FrameLayout footerFrame = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
                        if (footerFrame != null) {
                            id = ResourceIds.refreshLayout;
                            EmbeddedRefreshLoadLayout refreshLayout = (EmbeddedRefreshLoadLayout) ViewBindings.findChildViewById(rootView, id);
                            if (refreshLayout != null) {
                                id = ResourceIds.likeUsersList;
                                RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
                                if (recyclerView != null) {
                                    id = ResourceIds.countText;
                                    TextView countText = (TextView) ViewBindings.findChildViewById(rootView, id);
                                    if (countText != null) {
                                        // Reached only when all eight lookups are non-null.
                                        return new FragmentSocialLikeUsersBinding((ConstraintLayout) rootView, backIcon, headerFrame,
                                                contentLayout, actionRow, footerFrame, refreshLayout, recyclerView, countText);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // For example, if the back icon and header frame are found but the content layout is
        // missing, id equals ResourceIds.contentLayout and its resource name goes into the
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
