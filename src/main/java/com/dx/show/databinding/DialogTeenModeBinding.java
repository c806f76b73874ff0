/*
 * Binds the dialog_teen_mode layout: a LinearLayout root holding four TextViews. inflate() creates
 * the tree and passes its root to bind(), which resolves the children in a fixed order, throws a
 * NullPointerException naming the first id it cannot find, and otherwise casts the root and builds
 * the instance.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * 青少年模式弹窗的 Binding
 */
public final class DialogTeenModeBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final TextView titleView;

    @NonNull
    public final TextView contentView;

    @NonNull
    public final TextView subtitleView;

    @NonNull
    public final TextView confirmView;

    public DialogTeenModeBinding(@NonNull LinearLayout rootView,
            @NonNull TextView titleView,
            @NonNull TextView contentView,
            @NonNull TextView subtitleView,
            @NonNull TextView confirmView) {
        this.rootView = rootView;
        this.titleView = titleView;
        this.contentView = contentView;
        this.subtitleView = subtitleView;
        this.confirmView = confirmView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogTeenModeBinding inflate(@NonNull LayoutInflater inflater) {
        // Uses no parent and no attachment, giving a detached root without container layout
        // parameters.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogTeenModeBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so this returns the inflated root, which bind() then searches; the
        // parent only lends layout parameters.
        View root = inflater.inflate(LayoutIds2.dialog_teen_mode, parent, false);
        // A true flag needs a non-null parent, since addView is called on it directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogTeenModeBinding bind(@NonNull View rootView) {
        // Holds the id under lookup; if tv_teen_mode_title is found and tv_message is not, the
        // break leaves tv_message here for the message.
        int id;
        // Each missing child view breaks out to the exception below.
        missingId: {
            id = ResourceIds.tv_teen_mode_title;
            TextView titleView = ViewBindings.findChildViewById(rootView, id);
            if (titleView == null) break missingId;

            id = ResourceIds.tv_message;
            TextView contentView = ViewBindings.findChildViewById(rootView, id);
            if (contentView == null) break missingId;

            id = ResourceIds.tv_secondary_action;
            TextView subtitleView = ViewBindings.findChildViewById(rootView, id);
            if (subtitleView == null) break missingId;

            id = ResourceIds.tv_primary_action;
            TextView confirmView = ViewBindings.findChildViewById(rootView, id);
            if (confirmView == null) break missingId;

            // Reached only when all four lookups succeeded; the LinearLayout cast throws
            // ClassCastException for a root of another type.
            return new DialogTeenModeBinding((LinearLayout) rootView, titleView, contentView,
                    subtitleView, confirmView);
        }
        // getResourceName expands the id into its full package:type/entry name.
        throw new NullPointerException("Missing required view with ID: "
                .concat(rootView.getResources().getResourceName(id)));
    }
}
