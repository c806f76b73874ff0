/*
 * Wraps the web-view screen's layout: a toolbar with a back image and title, a divider, and a
 * WebView. inflate loads LayoutIds2.activityWebView and bind resolves the five children by id in
 * order, returning a binding only if each one exists. The first missing child ends the lookup with
 * a NullPointerException naming its resource. The root is cast to ConstraintLayout only when the
 * binding is built.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ActivityWebViewBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final ImageView backImage;

    @NonNull
    public final ConstraintLayout toolbarLayout;

    /**
     * Typed only as View, so a view of any class under ResourceIds.webDividerView satisfies the
     * lookup.
     */
    @NonNull
    public final View dividerView;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final WebView webView;

    public ActivityWebViewBinding(@NonNull ConstraintLayout rootView,
            @NonNull ImageView backImage, @NonNull ConstraintLayout toolbarLayout,
            @NonNull View dividerView, @NonNull TextView titleText, @NonNull WebView webView) {
        this.rootView = rootView;
        this.backImage = backImage;
        this.toolbarLayout = toolbarLayout;
        this.dividerView = dividerView;
        this.titleText = titleText;
        this.webView = webView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityWebViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityWebViewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false, so the returned view is the layout root and parent only lends
        // layout params. If attachToParent is true and parent is null, the call fails at addView.
        View root = inflater.inflate(LayoutIds2.activityWebView, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityWebViewBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first missing view.
        int id;
        // The order of lookups decides which id is reported when several views are missing: only
        // the earliest in this sequence is named.
        missingId: {
            id = ResourceIds.webBackImage;
            ImageView backImage = ViewBindings.findChildViewById(rootView, id);
            if (backImage == null) {
                break missingId;
            }

            id = ResourceIds.webToolbarLayout;
            ConstraintLayout toolbarLayout = ViewBindings.findChildViewById(rootView, id);
            if (toolbarLayout == null) {
                break missingId;
            }

            id = ResourceIds.webDividerView;
            View dividerView = ViewBindings.findChildViewById(rootView, id);
            if (dividerView == null) {
                break missingId;
            }

            id = ResourceIds.webTitleText;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = ResourceIds.webView;
            // Assigning the result to a WebView variable enforces the type, so a view of another
            // class under ResourceIds.webView fails with ClassCastException rather than the
            // missing-view message.
            WebView webView = ViewBindings.findChildViewById(rootView, id);
            if (webView == null) {
                break missingId;
            }

            // The root cast happens only here, after all lookups, so a wrong root type shows up
            // only when every child exists.
            return new ActivityWebViewBinding((ConstraintLayout) rootView, backImage, toolbarLayout,
                    dividerView, titleText, webView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
