/*
 * Binds the reply-loading row, a ConstraintLayout holding a ProgressBar and a TextView. inflate
 * creates the tree and bind resolves both children, returning a complete binding or throwing with
 * the name of the first missing id.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * 动态详情回复加载项视图绑定。
 */
public final class ItemSocialDetailReplyLoadingBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout root;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final TextView loadingText;

    public ItemSocialDetailReplyLoadingBinding(@NonNull ConstraintLayout root,
                                               @NonNull ProgressBar progressBar,
                                               @NonNull TextView loadingText) {
        this.root = root;
        this.progressBar = progressBar;
        this.loadingText = loadingText;
    }

    @NonNull
    public static ItemSocialDetailReplyLoadingBinding bind(@NonNull View rootView) {
        // progressBar is read from loadingProgress; if it is missing the second lookup never runs
        // and the exception names loadingProgress, otherwise a missing loadingText is the one
        // named.
        int id = ResourceIds.loadingProgress;
        ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
        if (progressBar != null) {
            id = ResourceIds.loadingText;
            TextView loadingText = ViewBindings.findChildViewById(rootView, id);
            if (loadingText != null) {
                // The root is cast rather than looked up, so a root of any other class fails here
                // with ClassCastException.
                return new ItemSocialDetailReplyLoadingBinding((ConstraintLayout) rootView, progressBar, loadingText);
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static ItemSocialDetailReplyLoadingBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemSocialDetailReplyLoadingBinding inflate(@NonNull LayoutInflater inflater,
                                                               @Nullable ViewGroup parent,
                                                               boolean attachToParent) {
        // The parent only supplies layout parameters; attaching happens through addView below, so
        // parent must not be null when attachToParent is true.
        View root = inflater.inflate(LayoutIds2.itemSocialDetailReplyLoading, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }
}
