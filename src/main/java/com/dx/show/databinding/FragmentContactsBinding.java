/*
 * Holds typed references to the contacts screen's views, whose root is a MotionLayout. inflate
 * builds the tree from LayoutIds.fragmentContacts and passes its root to bind. bind resolves ten
 * descendants by resource id and constructs the binding only when all of them are found. Otherwise
 * it throws with the resource name of the first view that is absent.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dx.show.ui.widgets.ConfigurableSearchBar;
import com.dx.show.ui.widgets.EmbeddedRefreshLoadLayout;
import com.dx.show.ui.widgets.SideBarView;

/**
 * Each reference is final and set once by the constructor, so the binding points at the same views
 * for its whole life.
 */
public final class FragmentContactsBinding implements ViewBinding {
    /**
     * Typed as MotionLayout because bind casts the root to that type; getRoot returns this field.
     */
    @NonNull
    public final MotionLayout rootView;
    @NonNull
    public final AppCompatEditText searchInput;
    @NonNull
    public final ImageView scannerButton;
    @NonNull
    public final FrameLayout sheetContainer;
    @NonNull
    public final ConstraintLayout headerLayout;
    @NonNull
    public final ConfigurableSearchBar searchBar;
    /**
     * A second MotionLayout nested inside the root and distinct from rootView; bind finds it by id
     * like the other children.
     */
    @NonNull
    public final MotionLayout contentLayout;
    @NonNull
    public final EmbeddedRefreshLoadLayout recyclerRefresh;
    @NonNull
    public final RecyclerView contactRecyclerView;
    @NonNull
    public final SideBarView sidebarView;
    @NonNull
    public final TextView emptyTextView;

    /**
     * Accepts the views as given with no null checks; only bind ensures that each one was actually
     * found.
     */
    public FragmentContactsBinding(@NonNull MotionLayout rootView, @NonNull AppCompatEditText searchInput,
                                   @NonNull ImageView scannerButton, @NonNull FrameLayout sheetContainer, @NonNull ConstraintLayout headerLayout,
                                   @NonNull ConfigurableSearchBar searchBar, @NonNull MotionLayout contentLayout,
                                   @NonNull EmbeddedRefreshLoadLayout recyclerRefresh, @NonNull RecyclerView contactRecyclerView, @NonNull SideBarView sidebarView,
                                   @NonNull TextView emptyTextView) {
        this.rootView = rootView;
        this.searchInput = searchInput;
        this.scannerButton = scannerButton;
        this.sheetContainer = sheetContainer;
        this.headerLayout = headerLayout;
        this.searchBar = searchBar;
        this.contentLayout = contentLayout;
        this.recyclerRefresh = recyclerRefresh;
        this.contactRecyclerView = contactRecyclerView;
        this.sidebarView = sidebarView;
        this.emptyTextView = emptyTextView;
    }

    @Override
    @NonNull
    public MotionLayout getRoot() {
        return this.rootView;
    }

    /**
     * Uses a null parent, so the root is inflated without layout parameters from any container.
     */
    @NonNull
    public static FragmentContactsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, (ViewGroup) null, false);
    }

    /**
     * Always inflates with attachToRoot false so the call returns the layout's root, which bind
     * must receive. The root is added to parent afterwards only when attachToParent is set, and
     * parent must then be non-null.
     */
    @NonNull
    public static FragmentContactsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutIds.fragmentContacts, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Lookups run in a fixed order, each inside the success branch of the previous one, with id
     * reassigned just before each. For example, a layout lacking sidebarView passes the first
     * eight lookups and leaves id at ResourceIds.sidebarView. emptyTextView is then never checked,
     * and the exception names sidebarView.
     */
    @NonNull
    public static FragmentContactsBinding bind(@NonNull View rootView) {
        int id = ResourceIds.searchInput;
        AppCompatEditText searchInput = ViewBindings.findChildViewById(rootView, id);
        if (searchInput != null) {
            id = ResourceIds.scannerButton;
            ImageView scannerButton = ViewBindings.findChildViewById(rootView, id);
            if (scannerButton != null) {
                id = ResourceIds.sheetContainer;
                FrameLayout sheetContainer = ViewBindings.findChildViewById(rootView, id);
                if (sheetContainer != null) {
                    id = ResourceIds.headerLayout;
                    ConstraintLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
                    if (headerLayout != null) {
                        id = ResourceIds.searchBar;
                        ConfigurableSearchBar searchBar = ViewBindings.findChildViewById(rootView, id);
                        if (searchBar != null) {
                            id = ResourceIds.contentLayout;
                            MotionLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
                            if (contentLayout != null) {
                                id = ResourceIds.recyclerRefresh;
                                EmbeddedRefreshLoadLayout recyclerRefresh = ViewBindings.findChildViewById(rootView, id);
                                if (recyclerRefresh != null) {
                                    id = ResourceIds.contactRecyclerView;
                                    RecyclerView contactRecyclerView = ViewBindings.findChildViewById(rootView, id);
                                    if (contactRecyclerView != null) {
                                        id = ResourceIds.sidebarView;
                                        SideBarView sidebarView = ViewBindings.findChildViewById(rootView, id);
                                        if (sidebarView != null) {
                                            id = ResourceIds.emptyTextView;
                                            TextView emptyTextView = ViewBindings.findChildViewById(rootView, id);
                                            if (emptyTextView != null) {
                                                // Only reached once all ten children exist. The cast
                                                // then throws ClassCastException if the layout's
                                                // root is not a MotionLayout.
                                                return new FragmentContactsBinding((MotionLayout) rootView, searchInput, scannerButton,
                                                        sheetContainer, headerLayout, searchBar, contentLayout, recyclerRefresh,
                                                        contactRecyclerView, sidebarView, emptyTextView);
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
        // Reachable only after a failed lookup. The resource name gives the message a readable id
        // in place of the raw integer.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
