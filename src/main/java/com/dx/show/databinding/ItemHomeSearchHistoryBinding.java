/*
 * Binds the home search history item layout: a FrameLayout root that wraps one required TextView.
 * inflate creates the tree and passes it to bind, which finds the TextView by search_history_text.
 * If the TextView is missing, bind throws with that ID's resource name.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemHomeSearchHistoryBinding implements ViewBinding {
    @NonNull
    public final FrameLayout rootView;

    @NonNull
    public final TextView textView;

    /**
     * The constructor trusts its arguments; the null check lives in bind.
     */
    public ItemHomeSearchHistoryBinding(@NonNull FrameLayout rootView, @NonNull TextView textView) {
        this.rootView = rootView;
        this.textView = textView;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemHomeSearchHistoryBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemHomeSearchHistoryBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // When attachToParent is true, parent must be non-null, because the root is added to it
        // with addView after inflation.
        View root = inflater.inflate(LayoutIds2.item_home_search_history, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemHomeSearchHistoryBinding bind(@NonNull View rootView) {
        // With a single lookup, a failure can only name search_history_text.
        int id = ResourceIds.search_history_text;
        TextView textView = ViewBindings.findChildViewById(rootView, id);
        if (textView != null) {
            // The root is cast to FrameLayout only after the child is found, so a wrong root type
            // throws ClassCastException rather than the missing-view error.
            return new ItemHomeSearchHistoryBinding((FrameLayout) rootView, textView);
        } else {
            // Converts the integer ID to its resource name so the exception message is readable.
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
    }
}
