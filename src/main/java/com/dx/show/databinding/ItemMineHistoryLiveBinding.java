/*
 * Binds a history entry laid out in a RelativeLayout: a cover image, two text views and an end
 * marker view. inflate creates the tree from item_mine_history_live and passes it to bind, which
 * resolves the four children by id and throws a NullPointerException with the missing child's
 * resource name if any is absent.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemMineHistoryLiveBinding implements ViewBinding {
    @NonNull
    public final RelativeLayout rootView;

    @NonNull
    public final ImageView coverImageView;

    @NonNull
    public final TextView dateTextView;

    /**
     * Filled from the view with id tv_user_name.
     */
    @NonNull
    public final TextView hotTextView;

    /**
     * Only its existence is required; as a plain View, any widget class at view_end is accepted.
     */
    @NonNull
    public final View viewEndMarker;

    public ItemMineHistoryLiveBinding(@NonNull RelativeLayout rootView,
            @NonNull ImageView coverImageView, @NonNull TextView dateTextView,
            @NonNull TextView hotTextView, @NonNull View viewEndMarker) {
        this.rootView = rootView;
        this.coverImageView = coverImageView;
        this.dateTextView = dateTextView;
        this.hotTextView = hotTextView;
        this.viewEndMarker = viewEndMarker;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemMineHistoryLiveBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemMineHistoryLiveBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent is given so that the inflater builds RelativeLayout-independent layout params
        // matching the container, while attaching, if asked for, is done by addView on the next
        // line.
        View root = inflater.inflate(LayoutIds2.item_mine_history_live, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemMineHistoryLiveBinding bind(@NonNull View rootView) {
        int id;
        // If tv_date is absent, id was last set to tv_date, so the break reports it and neither
        // tv_user_name nor view_end is searched. Only after iv_cover, tv_date, tv_user_name and
        // view_end are all found is the holder built.
        missingId: {
            id = ResourceIds.iv_cover;
            ImageView coverImageView = ViewBindings.findChildViewById(rootView, id);
            if (coverImageView == null) {
                break missingId;
            }

            id = ResourceIds.tv_date;
            TextView dateTextView = ViewBindings.findChildViewById(rootView, id);
            if (dateTextView == null) {
                break missingId;
            }

            id = ResourceIds.tv_user_name;
            TextView hotTextView = ViewBindings.findChildViewById(rootView, id);
            if (hotTextView == null) {
                break missingId;
            }

            id = ResourceIds.view_end;
            View viewEndMarker = ViewBindings.findChildViewById(rootView, id);
            if (viewEndMarker == null) {
                break missingId;
            }

            // A root of any class other than RelativeLayout makes this cast throw
            // ClassCastException.
            return new ItemMineHistoryLiveBinding((RelativeLayout) rootView, coverImageView, dateTextView, hotTextView, viewEndMarker);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
