/*
 * Binds an item view rooted in a ConstraintLayout and exposes seven required child views, one of
 * them typed only as View. inflate creates the view and passes it to bind. bind resolves the
 * children in order and throws naming the first one missing, so a binding it returns has no null
 * fields.
 */
package com.dx.show.databinding;

import app.resources.ResourceIds;
import app.resources.LayoutIds2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemTaskDailyTaskBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final TextView descriptionText;

    /**
     * Typed as View, so any view class with this ID passes the lookup in bind; the other children
     * must match their declared types or the assignment there throws ClassCastException.
     */
    @NonNull
    public final View dividerView;

    @NonNull
    public final ImageView iconImage;

    @NonNull
    public final TextView progressText;

    @NonNull
    public final TextView rewardText;

    @NonNull
    public final ImageView statusImage;

    @NonNull
    public final TextView titleText;

    /**
     * Parameter order follows the lookup order in bind, not the field order. With four TextView
     * and two ImageView parameters, swapped arguments of one type still compile.
     */
    public ItemTaskDailyTaskBinding(@NonNull ConstraintLayout rootView,
                                    @NonNull TextView titleText, @NonNull ImageView iconImage,
                                    @NonNull ImageView statusImage, @NonNull TextView rewardText,
                                    @NonNull TextView descriptionText, @NonNull TextView progressText,
                                    @NonNull View dividerView) {
        this.rootView = rootView;
        this.descriptionText = descriptionText;
        this.dividerView = dividerView;
        this.iconImage = iconImage;
        this.progressText = progressText;
        this.rewardText = rewardText;
        this.statusImage = statusImage;
        this.titleText = titleText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemTaskDailyTaskBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemTaskDailyTaskBinding inflate(@NonNull LayoutInflater inflater,
                                                   @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with attachToRoot false gives the root LayoutParams suited to that parent
        // while keeping the returned view as the item root; the flag then triggers addView, which
        // needs a non-null parent.
        View root = inflater.inflate(LayoutIds2.i4, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemTaskDailyTaskBinding bind(@NonNull View rootView) {
        // Leaves the block with the ID of the first view that is missing.
        int id;
        // Because id is set before each lookup, a break leaves it on the missing view. With title,
        // icon and status found but the reward text absent, id ends as ResourceIds.Yr and the
        // remaining three lookups are skipped.
        missingId: {
            id = ResourceIds.W;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = ResourceIds.H5;
            ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
            if (iconImage == null) {
                break missingId;
            }

            id = ResourceIds.e6;
            ImageView statusImage = ViewBindings.findChildViewById(rootView, id);
            if (statusImage == null) {
                break missingId;
            }

            id = ResourceIds.Yr;
            TextView rewardText = ViewBindings.findChildViewById(rootView, id);
            if (rewardText == null) {
                break missingId;
            }

            id = ResourceIds.nt;
            TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
            if (descriptionText == null) {
                break missingId;
            }

            id = ResourceIds.rt;
            TextView progressText = ViewBindings.findChildViewById(rootView, id);
            if (progressText == null) {
                break missingId;
            }

            id = ResourceIds.fv;
            View dividerView = ViewBindings.findChildViewById(rootView, id);
            if (dividerView == null) {
                break missingId;
            }

            // Reached only after all seven lookups succeed; the root must be a ConstraintLayout or
            // the cast throws.
            return new ItemTaskDailyTaskBinding((ConstraintLayout) rootView, titleText, iconImage,
                    statusImage, rewardText, descriptionText, progressText, dividerView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
