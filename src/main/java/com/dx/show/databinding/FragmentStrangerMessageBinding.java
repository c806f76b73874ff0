/*
 * Binds the layout LayoutIds.fragmentStrangerMessage. Either inflate call builds it and passes the
 * root to bind, which resolves six child views by id, each check nested inside the previous one. A
 * returned binding has all six found and a ConstraintLayout root; otherwise bind throws a
 * NullPointerException naming the first missing id.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dx.show.ui.widgets.EmbeddedRefreshLoadLayout;

public final class FragmentStrangerMessageBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final FrameLayout contentFrame;

    @NonNull
    public final View emptyView;

    @NonNull
    public final FrameLayout overlayFrame;

    @NonNull
    public final EmbeddedRefreshLoadLayout refreshLayout;

    /**
     * bind attaches nothing to this list or to refreshLayout; configuring them is left to the
     * binding's user.
     */
    @NonNull
    public final RecyclerView messageList;

    @NonNull
    public final LinearLayout toolbarLayout;

    /**
     * Parameter order differs from field order and matches bind's positional call; the two
     * FrameLayout arguments, contentFrame and overlayFrame, can be swapped without a compile
     * error.
     */
    public FragmentStrangerMessageBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull FrameLayout contentFrame,
            @NonNull LinearLayout toolbarLayout,
            @NonNull FrameLayout overlayFrame,
            @NonNull EmbeddedRefreshLoadLayout refreshLayout,
            @NonNull RecyclerView messageList,
            @NonNull View emptyView
    ) {
        this.rootView = rootView;
        this.contentFrame = contentFrame;
        this.toolbarLayout = toolbarLayout;
        this.overlayFrame = overlayFrame;
        this.refreshLayout = refreshLayout;
        this.messageList = messageList;
        this.emptyView = emptyView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentStrangerMessageBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentStrangerMessageBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // false keeps the inflater from attaching, so it returns the inflated root itself; parent,
        // when given, only supplies layout params.
        View root = inflater.inflate(LayoutIds.fragmentStrangerMessage, parent, false);
        // A true flag with a null parent throws NullPointerException at addView.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentStrangerMessageBinding bind(@NonNull View rootView) {
        // Reassigned before each lookup so that, once a check fails, it still holds the missing
        // view's id for the message below.
        int id;
        id = ResourceIds.strangerMessageContentFrame;
        FrameLayout contentFrame = ViewBindings.findChildViewById(rootView, id);
        if (contentFrame != null) {
            id = ResourceIds.strangerMessageToolbarLayout;
            LinearLayout toolbarLayout = ViewBindings.findChildViewById(rootView, id);
            if (toolbarLayout != null) {
                id = ResourceIds.strangerMessageOverlayFrame;
                FrameLayout overlayFrame = ViewBindings.findChildViewById(rootView, id);
                if (overlayFrame != null) {
                    id = ResourceIds.strangerMessageRefreshLayout;
                    // EmbeddedRefreshLoadLayout must be the actual class under this id; another
                    // class throws ClassCastException at this assignment instead of the
                    // missing-view error.
                    EmbeddedRefreshLoadLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
                    if (refreshLayout != null) {
                        id = ResourceIds.strangerMessageList;
                        RecyclerView messageList = ViewBindings.findChildViewById(rootView, id);
                        if (messageList != null) {
                            id = ResourceIds.strangerMessageEmptyView;
                            View emptyView = ViewBindings.findChildViewById(rootView, id);
                            if (emptyView != null) {
                                // The root cast to ConstraintLayout happens only after all six
                                // children are found.
                                return new FragmentStrangerMessageBinding(
                                        (ConstraintLayout) rootView,
                                        contentFrame,
                                        toolbarLayout,
                                        overlayFrame,
                                        refreshLayout,
                                        messageList,
                                        emptyView
                                );
                            }

                        }

                    }

                }

            }

        }

        // Example: if the list is absent, id is ResourceIds.strangerMessageList here, and its
        // resource name ends up in the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
