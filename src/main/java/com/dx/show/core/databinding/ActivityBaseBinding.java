/*
 * Wraps the inflated base activity layout, holding its LinearLayout root and the content
 * FrameLayout found by ID, so callers get these views without looking them up again. Both inflate
 * overloads inflate the layout unattached and pass the root to bind, which does the lookup and the
 * casts. The one-argument form passes a null parent and no attachment.
 */
package com.dx.show.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources.DialogViewIds;
import app.resources.LayoutId;

public final class ActivityBaseBinding implements ViewBinding {
    @NonNull public final LinearLayout rootView;

    @NonNull public final FrameLayout contentLayout;

    @NonNull public final LinearLayout wrapperLayout;

    public ActivityBaseBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout contentLayout,
            @NonNull LinearLayout wrapperLayout) {
        this.rootView = rootView;
        this.contentLayout = contentLayout;
        this.wrapperLayout = wrapperLayout;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityBaseBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityBaseBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates with attachToParent false so the layout's own root comes back, then adds it by
        // hand; a null parent with attachToParent true throws NullPointerException at addView.
        View root = inflater.inflate(LayoutId.activityBase, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityBaseBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = DialogViewIds.baseContentLayout;
            FrameLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }

            // The wrapper is the root view itself, so rootView and wrapperLayout point to the same
            // LinearLayout.
            LinearLayout wrapperLayout = (LinearLayout) rootView;

            return new ActivityBaseBinding((LinearLayout) rootView, contentLayout, wrapperLayout);
        }
        // Reached only through the break, when the content layout ID is not found under the root.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
