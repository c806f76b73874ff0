/*
 * Gives typed access to the card root and five child views of one list item layout. Both inflate
 * overloads build the view tree and pass it to bind, which resolves every child by id, and bind
 * also accepts a tree inflated elsewhere. A missing child stops construction with a
 * NullPointerException naming its id, so a partly filled binding is never returned.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemLiveRoomBinding implements ViewBinding {
    @NonNull
    public final CardView rootView;

    @NonNull
    public final ImageView coverImageView;

    @NonNull
    public final TextView fansTextView;

    @NonNull
    public final TextView livingTextView;

    @NonNull
    public final TextView nameTextView;

    /**
     * Bound to the view whose id is tv_title, not to an id carrying this field's name, so look for
     * tv_title in the layout when changing what this field shows.
     */
    @NonNull
    public final TextView priceTextView;

    public ItemLiveRoomBinding(@NonNull CardView rootView, @NonNull ImageView coverImageView,
            @NonNull TextView fansTextView, @NonNull TextView livingTextView,
            @NonNull TextView nameTextView, @NonNull TextView priceTextView) {
        this.rootView = rootView;
        this.coverImageView = coverImageView;
        this.fansTextView = fansTextView;
        this.livingTextView = livingTextView;
        this.nameTextView = nameTextView;
        this.priceTextView = priceTextView;
    }

    @Override
    @NonNull
    public CardView getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemLiveRoomBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the inflater has no container to build layout params for, so the root's
        // layout_ attributes from the XML are not applied until the caller adds the view
        // somewhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemLiveRoomBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflation never attaches here. parent only lets the inflater build matching layout
        // params, and attaching is done separately by addView, so parent must be non-null whenever
        // attachToParent is true.
        View root = inflater.inflate(LayoutIds2.item_live_room, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemLiveRoomBinding bind(@NonNull View rootView) {
        int id;
        // id is set before each search, so a break leaves it at the view that was not found. With
        // iv_cover and tv_fans present but tv_living absent, the message names tv_living and the
        // tv_room_name and tv_title lookups never run.
        missingId: {
            id = ResourceIds.iv_cover;
            ImageView coverImageView = ViewBindings.findChildViewById(rootView, id);
            if (coverImageView == null) {
                break missingId;
            }

            id = ResourceIds.tv_fans;
            TextView fansTextView = ViewBindings.findChildViewById(rootView, id);
            if (fansTextView == null) {
                break missingId;
            }

            id = ResourceIds.tv_living;
            TextView livingTextView = ViewBindings.findChildViewById(rootView, id);
            if (livingTextView == null) {
                break missingId;
            }

            id = ResourceIds.tv_room_name;
            TextView nameTextView = ViewBindings.findChildViewById(rootView, id);
            if (nameTextView == null) {
                break missingId;
            }

            id = ResourceIds.tv_title;
            TextView priceTextView = ViewBindings.findChildViewById(rootView, id);
            if (priceTextView == null) {
                break missingId;
            }

            // Runs only after all five lookups succeed. A root that is not a CardView fails this
            // cast with ClassCastException.
            return new ItemLiveRoomBinding((CardView) rootView, coverImageView, fansTextView,
                    livingTextView, nameTextView, priceTextView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
