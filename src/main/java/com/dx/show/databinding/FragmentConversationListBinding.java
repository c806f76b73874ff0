/*
 * Gives the conversation list screen typed access to its views. inflate builds the tree from
 * LayoutIds.fragmentConversationList and hands the root to bind. bind finds eleven descendants by
 * resource id and reuses the root itself as conversationListLayout. If any lookup fails, it throws
 * with the first missing id's name. In a binding made by bind, rootView and conversationListLayout
 * are the same ConstraintLayout.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds;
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

/**
 * All fields are final and assigned once, so a binding keeps referring to the same views.
 */
public final class FragmentConversationListBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;
    @NonNull
    public final ImageView backIcon;
    @NonNull
    public final ImageView manageIcon;
    @NonNull
    public final FrameLayout searchContainer;
    @NonNull
    public final ConstraintLayout stateArea;
    @NonNull
    public final LinearLayout emptyState;
    @NonNull
    public final FrameLayout overlayContainer;
    /**
     * Refers to the root view under a second name. bind fills it from the cast root instead of
     * from a lookup, so it equals rootView whenever the binding comes from bind.
     */
    @NonNull
    public final ConstraintLayout conversationListLayout;
    @NonNull
    public final ConstraintLayout keyboardArea;
    @NonNull
    public final EmbeddedRefreshLoadLayout recyclerRefresh;
    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final TextView titleBar;
    @NonNull
    public final TextView actionText;

    /**
     * Checks neither the arguments for null nor that rootView and conversationListLayout match;
     * bind supplies the same object for both.
     */
    public FragmentConversationListBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView backIcon,
                                           @NonNull ImageView manageIcon, @NonNull FrameLayout searchContainer, @NonNull ConstraintLayout stateArea,
                                           @NonNull LinearLayout emptyState, @NonNull FrameLayout overlayContainer, @NonNull ConstraintLayout conversationListLayout,
                                           @NonNull ConstraintLayout keyboardArea, @NonNull EmbeddedRefreshLoadLayout recyclerRefresh,
                                           @NonNull RecyclerView recyclerView, @NonNull TextView titleBar, @NonNull TextView actionText) {
        this.rootView = rootView;
        this.backIcon = backIcon;
        this.manageIcon = manageIcon;
        this.searchContainer = searchContainer;
        this.stateArea = stateArea;
        this.emptyState = emptyState;
        this.overlayContainer = overlayContainer;
        this.conversationListLayout = conversationListLayout;
        this.keyboardArea = keyboardArea;
        this.recyclerRefresh = recyclerRefresh;
        this.recyclerView = recyclerView;
        this.titleBar = titleBar;
        this.actionText = actionText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    /**
     * Inflates with a null parent, so the root gets no layout parameters from a container.
     */
    @NonNull
    public static FragmentConversationListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, (ViewGroup) null, false);
    }

    /**
     * attachToRoot is always false, so the inflater returns the layout's root and not the parent,
     * which bind needs. The parent is used for layout parameters, and the root is added to it here
     * only when attachToParent is true. A non-null parent is required in that case.
     */
    @NonNull
    public static FragmentConversationListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutIds.fragmentConversationList, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after the optional addView, so a missing view throws with the root already in
        // the parent.
        return bind(root);
    }

    /**
     * Each lookup runs only if the one before it succeeded, and id is set just before each, so a
     * failure exits the nest with id naming the view that was not found. For example, without
     * emptyState, backIcon through stateArea are found, id holds ResourceIds.emptyState, and
     * overlayContainer onward are never looked up.
     */
    @NonNull
    public static FragmentConversationListBinding bind(@NonNull View rootView) {
        int id = ResourceIds.backIcon;
        ImageView backIcon = ViewBindings.findChildViewById(rootView, id);
        if (backIcon != null) {
            id = ResourceIds.manageIcon;
            ImageView manageIcon = ViewBindings.findChildViewById(rootView, id);
            if (manageIcon != null) {
                id = ResourceIds.searchContainer;
                FrameLayout searchContainer = ViewBindings.findChildViewById(rootView, id);
                if (searchContainer != null) {
                    id = ResourceIds.stateArea;
                    ConstraintLayout stateArea = ViewBindings.findChildViewById(rootView, id);
                    if (stateArea != null) {
                        id = ResourceIds.emptyState;
                        LinearLayout emptyState = ViewBindings.findChildViewById(rootView, id);
                        if (emptyState != null) {
                            id = ResourceIds.overlayContainer;
                            FrameLayout overlayContainer = ViewBindings.findChildViewById(rootView, id);
                            if (overlayContainer != null) {
                                // The root view is also bound as an id-bearing layout of its own
                                ConstraintLayout conversationListLayout = (ConstraintLayout) rootView;
                                // The root is taken by the cast above, not looked up, because
                                // findChildViewById searches only below rootView and never matches
                                // the root itself. That cast throws ClassCastException for a root
                                // that is not a ConstraintLayout, and it does so before
                                // keyboardArea and the later views are looked up.
                                id = ResourceIds.keyboardArea;
                                ConstraintLayout keyboardArea = ViewBindings.findChildViewById(rootView, id);
                                if (keyboardArea != null) {
                                    id = ResourceIds.recyclerRefresh;
                                    EmbeddedRefreshLoadLayout recyclerRefresh = ViewBindings.findChildViewById(rootView, id);
                                    if (recyclerRefresh != null) {
                                        id = ResourceIds.recyclerView;
                                        RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
                                        if (recyclerView != null) {
                                            id = ResourceIds.titleBar;
                                            TextView titleBar = ViewBindings.findChildViewById(rootView, id);
                                            if (titleBar != null) {
                                                id = ResourceIds.actionText;
                                                TextView actionText = ViewBindings.findChildViewById(rootView, id);
                                                if (actionText != null) {
                                                    // Passes the root twice, once as rootView and once
                                                    // as conversationListLayout.
                                                    return new FragmentConversationListBinding(conversationListLayout, backIcon, manageIcon,
                                                            searchContainer, stateArea, emptyState, overlayContainer,
                                                            conversationListLayout, keyboardArea, recyclerRefresh, recyclerView, titleBar,
                                                            actionText);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null. It converts the id of that lookup into its
        // resource name for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
