/*
 * Binds an item view rooted in a ConstraintLayout and exposes its seven required children as
 * fields. inflate creates the view and hands it to bind. bind looks the children up in a fixed
 * order and either builds the binding with all of them or throws naming the first one that is
 * absent.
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

public final class ItemTaskCheckInRewardUncheckedBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final TextView dayText;

    @NonNull
    public final ImageView iconImage;

    @NonNull
    public final ConstraintLayout progressLayout;

    @NonNull
    public final ConstraintLayout rewardLayout;

    @NonNull
    public final TextView subtitleText;

    /**
     * Holds the view passed as the constructor's stateLayout argument, which bind finds under
     * ResourceIds.bc; the field name and the parameter name differ, so trace it by the parameter.
     */
    @NonNull
    public final ConstraintLayout layoutNextBadge;

    @NonNull
    public final TextView titleText;

    /**
     * Arguments are stored under their own names except stateLayout. Three ConstraintLayout
     * parameters and three TextView parameters sit side by side, so swapping two of the same type
     * compiles yet binds the wrong views.
     */
    public ItemTaskCheckInRewardUncheckedBinding(@NonNull ConstraintLayout rootView,
                                                 @NonNull ImageView iconImage,
                                                 @NonNull ConstraintLayout progressLayout,
                                                 @NonNull ConstraintLayout rewardLayout,
                                                 @NonNull ConstraintLayout stateLayout,
                                                 @NonNull TextView titleText,
                                                 @NonNull TextView subtitleText,
                                                 @NonNull TextView dayText) {
        this.rootView = rootView;
        this.dayText = dayText;
        this.iconImage = iconImage;
        this.progressLayout = progressLayout;
        this.rewardLayout = rewardLayout;
        this.subtitleText = subtitleText;
        this.layoutNextBadge = stateLayout;
        this.titleText = titleText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemTaskCheckInRewardUncheckedBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemTaskCheckInRewardUncheckedBinding inflate(@NonNull LayoutInflater inflater,
                                                                @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates with attachToRoot false so the call returns the item root, then adds it to
        // parent only when asked; a true flag requires a non-null parent.
        View root = inflater.inflate(LayoutIds2.h4, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemTaskCheckInRewardUncheckedBinding bind(@NonNull View rootView) {
        // Leaves the block with the ID of the first view that is missing.
        int id;
        // Each ID is stored in id before its lookup, so a break exits with id naming the missing
        // view. If the icon and progress layout exist but the reward layout does not, id ends
        // holding ResourceIds.Ma and the last four lookups are skipped.
        missingId: {
            id = ResourceIds.T3;
            ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
            if (iconImage == null) {
                break missingId;
            }

            id = ResourceIds.T7;
            ConstraintLayout progressLayout = ViewBindings.findChildViewById(rootView, id);
            if (progressLayout == null) {
                break missingId;
            }

            id = ResourceIds.Ma;
            ConstraintLayout rewardLayout = ViewBindings.findChildViewById(rootView, id);
            if (rewardLayout == null) {
                break missingId;
            }

            id = ResourceIds.bc;
            ConstraintLayout stateLayout = ViewBindings.findChildViewById(rootView, id);
            if (stateLayout == null) {
                break missingId;
            }

            id = ResourceIds.dm;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = ResourceIds.Yr;
            TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            id = ResourceIds.lt;
            TextView dayText = ViewBindings.findChildViewById(rootView, id);
            if (dayText == null) {
                break missingId;
            }

            // Reached only when all seven lookups succeeded; the root cast requires a
            // ConstraintLayout.
            return new ItemTaskCheckInRewardUncheckedBinding((ConstraintLayout) rootView, iconImage,
                    progressLayout, rewardLayout, stateLayout, titleText, subtitleText, dayText);
        }
        // getResourceName turns the ID into a readable name for the message, and it throws
        // Resources.NotFoundException itself for an ID these resources do not define.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
