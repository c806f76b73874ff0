/*
 * Exposes the splash layout's images, guidelines and inner layouts as final fields. inflate loads
 * LayoutIds2.activitySplash and passes the root to bind. bind casts the root to ConstraintLayout
 * first, then resolves five children in a fixed order. The instance is built only when all five
 * are found; otherwise bind throws naming the first missing id. contentLayout and rootView end up
 * as the same object.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ActivitySplashBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    /**
     * Holds the root itself, not a looked-up child.
     */
    @NonNull
    public final ConstraintLayout contentLayout;

    @NonNull
    public final ImageView logoImage;

    @NonNull
    public final Guideline firstGuideline;

    @NonNull
    public final ConstraintLayout bottomLayout;

    @NonNull
    public final ImageView backgroundImage;

    @NonNull
    public final Guideline secondGuideline;

    public ActivitySplashBinding(@NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout contentLayout, @NonNull ImageView logoImage,
            @NonNull Guideline firstGuideline, @NonNull ConstraintLayout bottomLayout,
            @NonNull ImageView backgroundImage, @NonNull Guideline secondGuideline) {
        this.rootView = rootView;
        this.contentLayout = contentLayout;
        this.logoImage = logoImage;
        this.firstGuideline = firstGuideline;
        this.bottomLayout = bottomLayout;
        this.backgroundImage = backgroundImage;
        this.secondGuideline = secondGuideline;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent, if given, only supplies layout params during inflation; attaching is a separate
        // step and happens only when attachToParent is true.
        View root = inflater.inflate(LayoutIds2.activitySplash, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivitySplashBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first missing view.
        int id;
        // id stays unassigned until the first lookup, and every break follows an assignment, which
        // is what lets the code after the block read it.
        missingId: {
            // This cast runs before any lookup, so a root that is not a ConstraintLayout fails
            // with ClassCastException before any missing child can be reported.
            ConstraintLayout contentLayout = (ConstraintLayout) rootView;

            id = ResourceIds.splashLogoImage;
            ImageView logoImage = ViewBindings.findChildViewById(rootView, id);
            if (logoImage == null) {
                break missingId;
            }

            id = ResourceIds.splashFirstGuideline;
            Guideline firstGuideline = ViewBindings.findChildViewById(rootView, id);
            if (firstGuideline == null) {
                break missingId;
            }

            id = ResourceIds.splashBottomLayout;
            ConstraintLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
            if (bottomLayout == null) {
                break missingId;
            }

            id = ResourceIds.splashBackgroundImage;
            ImageView backgroundImage = ViewBindings.findChildViewById(rootView, id);
            if (backgroundImage == null) {
                break missingId;
            }

            id = ResourceIds.splashSecondGuideline;
            Guideline secondGuideline = ViewBindings.findChildViewById(rootView, id);
            if (secondGuideline == null) {
                break missingId;
            }

            return new ActivitySplashBinding((ConstraintLayout) rootView, contentLayout, logoImage,
                    firstGuideline, bottomLayout, backgroundImage, secondGuideline);
        }
        // For example, with logoImage and firstGuideline present but bottomLayout absent, id is
        // splashBottomLayout here and its resource name is appended to the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
