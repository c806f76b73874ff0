/*
 * Binds the home feed footer layout, whose root is a single TextView with no child views, so bind
 * only checks for null and casts.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

public final class ItemHomeFeedFooterBinding implements ViewBinding {
    @NonNull
    public final TextView rootView;

    /**
     * No child views exist, so the root is the only reference held.
     */
    public ItemHomeFeedFooterBinding(@NonNull TextView rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public TextView getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemHomeFeedFooterBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemHomeFeedFooterBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent must be non-null when attachToParent is true, since addView is called on it.
        View root = inflater.inflate(LayoutIds2.item_home_feed_footer, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemHomeFeedFooterBinding bind(@NonNull View rootView) {
        // With no child lookups there is no resource ID to report, so a null root throws with the
        // message "rootView" instead of a resource name.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // A root that is not a TextView throws ClassCastException here.
        return new ItemHomeFeedFooterBinding((TextView) rootView);
    }
}
