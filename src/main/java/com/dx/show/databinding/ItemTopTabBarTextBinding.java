/*
 * Binds an item view rooted in a LinearLayout and exposes its icon, a MessageBadgeView and a label
 * text. inflate creates the view and passes it to bind, which finds the three children in order
 * and throws naming the first one absent.
 */
package com.dx.show.databinding;

import app.resources.ResourceIds;
import app.resources.LayoutIds2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dx.show.ui.widgets.MessageBadgeView;

public final class ItemTopTabBarTextBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final MessageBadgeView badgeView;

    @NonNull
    public final ImageView iconImage;

    @NonNull
    public final TextView labelText;

    /**
     * Parameters come as icon, badge, label, matching the lookup order in bind; the fields are
     * declared in a different order.
     */
    public ItemTopTabBarTextBinding(@NonNull LinearLayout rootView, @NonNull ImageView iconImage,
                                    @NonNull MessageBadgeView badgeView, @NonNull TextView labelText) {
        this.rootView = rootView;
        this.badgeView = badgeView;
        this.iconImage = iconImage;
        this.labelText = labelText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemTopTabBarTextBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemTopTabBarTextBinding inflate(@NonNull LayoutInflater inflater,
                                                   @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false, so inflate returns the item root. Attaching is done below
        // and requires a non-null parent when the flag is true.
        View root = inflater.inflate(LayoutIds2.j4, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemTopTabBarTextBinding bind(@NonNull View rootView) {
        // Leaves the block with the ID of the first view that is missing.
        int id;
        // id is updated before each lookup, so a break carries the missing view's ID out of the
        // block. If the icon exists but the badge does not, id holds ResourceIds.Mk and the label
        // is never looked up.
        missingId: {
            id = ResourceIds.K4;
            ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
            if (iconImage == null) {
                break missingId;
            }

            id = ResourceIds.Mk;
            MessageBadgeView badgeView = ViewBindings.findChildViewById(rootView, id);
            if (badgeView == null) {
                break missingId;
            }

            id = ResourceIds.Bt;
            TextView labelText = ViewBindings.findChildViewById(rootView, id);
            if (labelText == null) {
                break missingId;
            }

            // The cast requires the root to be a LinearLayout, otherwise it throws
            // ClassCastException.
            return new ItemTopTabBarTextBinding((LinearLayout) rootView, iconImage, badgeView, labelText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
