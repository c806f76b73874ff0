/*
 * Binds the tabbed short-drama page layout to typed fields. The inflate overloads inflate the
 * layout resource and delegate to bind. bind looks up nine child views in order: the tab scroller
 * and its container, three panels, the empty state, the content layout, the refresh layout and the
 * list. It returns a binding only when every one is found, and otherwise throws with the first
 * missing id. Callers then use the final fields and getRoot.
 */
package com.dx.show.databinding;

import com.dx.show.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dx.show.ui.widgets.DefaultEmptyStateView;
import com.dx.show.ui.widgets.EmbeddedRefreshLoadLayout;

public final class FragmentShortDramaPageBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    /**
     * The horizontal scroller for the tab row, held separately from tabContainer, which bind looks
     * up by its own id.
     */
    @NonNull
    public final HorizontalScrollView tabScroll;

    @NonNull
    public final LinearLayout tabContainer;

    @NonNull
    public final LinearLayout leftPanel;

    @NonNull
    public final LinearLayout centerPanel;

    @NonNull
    public final LinearLayout rightPanel;

    @NonNull
    public final DefaultEmptyStateView emptyState;

    @NonNull
    public final LinearLayout contentLayout;

    @NonNull
    public final EmbeddedRefreshLoadLayout refreshLayout;

    @NonNull
    public final RecyclerView listView;

    /**
     * Stores the nine views and the root exactly as passed; no lookup or validation happens here.
     */
    public FragmentShortDramaPageBinding(@NonNull ConstraintLayout rootView,
            @NonNull HorizontalScrollView tabScroll, @NonNull LinearLayout tabContainer,
            @NonNull LinearLayout leftPanel, @NonNull LinearLayout centerPanel,
            @NonNull LinearLayout rightPanel, @NonNull DefaultEmptyStateView emptyState,
            @NonNull LinearLayout contentLayout, @NonNull EmbeddedRefreshLoadLayout refreshLayout,
            @NonNull RecyclerView listView) {
        this.rootView = rootView;
        this.tabScroll = tabScroll;
        this.tabContainer = tabContainer;
        this.leftPanel = leftPanel;
        this.centerPanel = centerPanel;
        this.rightPanel = rightPanel;
        this.emptyState = emptyState;
        this.contentLayout = contentLayout;
        this.refreshLayout = refreshLayout;
        this.listView = listView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentShortDramaPageBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with no parent and no attach, giving a detached root without parent layout
        // params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentShortDramaPageBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Always inflated unattached; a given parent only decides the root's layout params, and
        // the root is added later if asked.
        View root = inflater.inflate(R.layout.fragment_short_drama_page, parent, false);
        if (attachToParent) {
            // When attachToParent is true, parent must be non-null, since it is dereferenced here.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentShortDramaPageBinding bind(@NonNull View rootView) {
        // A missing view breaks out with its id, which the exception below reports.
        int id;
        missingId: {
            // Nine lookups run in this order and stop at the first null. If center_panel and
            // list_view were both missing, id would hold R.id.center_panel and the remaining
            // lookups would never run.
            id = R.id.tab_scroll;
            HorizontalScrollView tabScroll = ViewBindings.findChildViewById(rootView, id);
            if (tabScroll == null) {
                break missingId;
            }

            id = R.id.tab_container;
            LinearLayout tabContainer = ViewBindings.findChildViewById(rootView, id);
            if (tabContainer == null) {
                break missingId;
            }

            id = R.id.left_panel;
            // Each panel's declared LinearLayout type casts the found view, so a view of another
            // class under the id throws ClassCastException.
            LinearLayout leftPanel = ViewBindings.findChildViewById(rootView, id);
            if (leftPanel == null) {
                break missingId;
            }

            id = R.id.center_panel;
            LinearLayout centerPanel = ViewBindings.findChildViewById(rootView, id);
            if (centerPanel == null) {
                break missingId;
            }

            id = R.id.right_panel;
            LinearLayout rightPanel = ViewBindings.findChildViewById(rootView, id);
            if (rightPanel == null) {
                break missingId;
            }

            id = R.id.empty_state;
            DefaultEmptyStateView emptyState = ViewBindings.findChildViewById(rootView, id);
            if (emptyState == null) {
                break missingId;
            }

            id = R.id.content_layout;
            LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }

            id = R.id.refresh_layout;
            EmbeddedRefreshLoadLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
            if (refreshLayout == null) {
                break missingId;
            }

            id = R.id.list_view;
            RecyclerView listView = ViewBindings.findChildViewById(rootView, id);
            if (listView == null) {
                break missingId;
            }

            // Reached only after all nine lookups succeed; the root cast needs the layout's top
            // element to be a ConstraintLayout.
            return new FragmentShortDramaPageBinding((ConstraintLayout) rootView, tabScroll,
                    tabContainer, leftPanel, centerPanel, rightPanel, emptyState, contentLayout,
                    refreshLayout, listView);
        }
        // Converts the single id left from the failed lookup into its resource name for the
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        // An unchecked NullPointerException means no binding with a missing view ever reaches a
        // caller.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
