/*
 * Binds an item view rooted in a ConstraintLayout and exposes its icon, inner layout and day text.
 * inflate creates the view and passes it to bind, which looks up the three children in order and
 * throws naming the first one absent.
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

public final class ItemTaskCheckInRewardCheckedBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final TextView dayText;

    @NonNull
    public final ImageView iconImage;

    @NonNull
    public final ConstraintLayout rewardLayout;

    /**
     * Parameters arrive as icon, reward layout, day text, which is the lookup order in bind rather
     * than the field order.
     */
    public ItemTaskCheckInRewardCheckedBinding(@NonNull ConstraintLayout rootView,
                                               @NonNull ImageView iconImage,
                                               @NonNull ConstraintLayout rewardLayout, @NonNull TextView dayText) {
        this.rootView = rootView;
        this.dayText = dayText;
        this.iconImage = iconImage;
        this.rewardLayout = rewardLayout;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemTaskCheckInRewardCheckedBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemTaskCheckInRewardCheckedBinding inflate(@NonNull LayoutInflater inflater,
                                                              @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false here; the flag is honoured by the addView below, which
        // needs a non-null parent.
        View root = inflater.inflate(LayoutIds2.g4, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemTaskCheckInRewardCheckedBinding bind(@NonNull View rootView) {
        // Leaves the block with the ID of the first view that is missing.
        int id;
        // Each step records its ID before the lookup, so a break leaves id pointing at the missing
        // view. With the icon found and the reward layout absent, id ends as ResourceIds.bc and
        // the day text is never looked up.
        missingId: {
            id = ResourceIds.R3;
            ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
            if (iconImage == null) {
                break missingId;
            }

            id = ResourceIds.bc;
            ConstraintLayout rewardLayout = ViewBindings.findChildViewById(rootView, id);
            if (rewardLayout == null) {
                break missingId;
            }

            id = ResourceIds.dm;
            TextView dayText = ViewBindings.findChildViewById(rootView, id);
            if (dayText == null) {
                break missingId;
            }

            // The root cast throws ClassCastException for a root that is not a ConstraintLayout.
            return new ItemTaskCheckInRewardCheckedBinding((ConstraintLayout) rootView, iconImage,
                    rewardLayout, dayText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
