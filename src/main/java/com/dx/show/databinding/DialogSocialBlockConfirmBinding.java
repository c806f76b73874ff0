/*
 * Binds the dialog_social_block_confirm layout: a title, a message and two action TextViews under
 * a LinearLayout root. Both inflate() overloads end in bind(), which resolves the four views in
 * order, stops with a NullPointerException naming the first absent id, and builds the object only
 * when all are found.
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
 * 拉黑二次确认弹窗的 Binding
 */
public final class DialogSocialBlockConfirmBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final TextView titleView;

    @NonNull
    public final TextView messageView;

    @NonNull
    public final TextView cancelView;

    @NonNull
    public final TextView confirmView;

    /**
     * Arguments follow the order bind() finds them; since all four children are TextViews,
     * swapping two would compile and silently exchange the fields.
     */
    public DialogSocialBlockConfirmBinding(@NonNull LinearLayout rootView,
            @NonNull TextView titleView,
            @NonNull TextView messageView,
            @NonNull TextView cancelView,
            @NonNull TextView confirmView) {
        this.rootView = rootView;
        this.titleView = titleView;
        this.messageView = messageView;
        this.cancelView = cancelView;
        this.confirmView = confirmView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogSocialBlockConfirmBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with a null parent and attachToParent false, so the root is returned detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogSocialBlockConfirmBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // inflate() is told not to attach so it returns the new root rather than the parent;
        // attaching is done in the next step.
        View root = inflater.inflate(LayoutIds2.dialog_social_block_confirm, parent, false);
        if (attachToParent) {
            // When attachToParent is true, parent must not be null, or this call throws
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogSocialBlockConfirmBinding bind(@NonNull View rootView) {
        // Each lookup overwrites this first, so a break leaves the failing id here; with tv_title
        // and tv_message present but tv_secondary_action absent, the message names
        // tv_secondary_action.
        int id;
        // Each missing child view breaks out to the exception below.
        missingId: {
            id = ResourceIds.tv_title;
            TextView titleView = ViewBindings.findChildViewById(rootView, id);
            if (titleView == null) break missingId;

            id = ResourceIds.tv_message;
            TextView messageView = ViewBindings.findChildViewById(rootView, id);
            if (messageView == null) break missingId;

            id = ResourceIds.tv_secondary_action;
            TextView cancelView = ViewBindings.findChildViewById(rootView, id);
            if (cancelView == null) break missingId;

            id = ResourceIds.tv_primary_action;
            TextView confirmView = ViewBindings.findChildViewById(rootView, id);
            if (confirmView == null) break missingId;

            return new DialogSocialBlockConfirmBinding((LinearLayout) rootView, titleView, messageView,
                    cancelView, confirmView);
        }
        throw new NullPointerException("Missing required view with ID: "
                .concat(rootView.getResources().getResourceName(id)));
    }
}
