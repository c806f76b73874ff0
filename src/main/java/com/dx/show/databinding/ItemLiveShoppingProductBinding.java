/*
 * Binds the product item layout: a ConstraintLayout root holding a cover image and four text
 * views. inflate creates the tree from item_live_shopping_product and delegates to bind, which
 * looks up each child by id in a fixed order and only then builds the holder, whose fields are all
 * final. Any absent child aborts with a NullPointerException carrying that child's resource name.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemLiveShoppingProductBinding implements ViewBinding {
    /**
     * This is the same object getRoot returns, and its type matches the cast in bind, so the
     * layout's root view must be a ConstraintLayout.
     */
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final ImageView coverImageView;

    @NonNull
    public final TextView priceTextView;

    @NonNull
    public final TextView secondaryPriceTextView;

    @NonNull
    public final TextView statusTextView;

    @NonNull
    public final TextView titleTextView;

    public ItemLiveShoppingProductBinding(@NonNull ConstraintLayout rootView,
            @NonNull ImageView coverImageView, @NonNull TextView priceTextView,
            @NonNull TextView secondaryPriceTextView, @NonNull TextView statusTextView,
            @NonNull TextView titleTextView) {
        this.rootView = rootView;
        this.coverImageView = coverImageView;
        this.priceTextView = priceTextView;
        this.secondaryPriceTextView = secondaryPriceTextView;
        this.statusTextView = statusTextView;
        this.titleTextView = titleTextView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemLiveShoppingProductBinding inflate(@NonNull LayoutInflater inflater) {
        // The returned root has no parent and no layout params from inflation until the caller
        // adds it to a container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemLiveShoppingProductBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is fixed at false so that bind always receives the item's own root, rather
        // than the parent that LayoutInflater returns when it attaches.
        View root = inflater.inflate(LayoutIds2.item_live_shopping_product, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemLiveShoppingProductBinding bind(@NonNull View rootView) {
        int id;
        // The labeled block gives every failed lookup one exit: break skips the constructor and
        // falls to the throw below, with id still holding the failing id. If only tv_status is
        // absent, the exception names tv_status, because iv_cover, tv_price and tv_secondary_price
        // were found first and tv_title is never searched.
        missingId: {
            id = ResourceIds.iv_cover;
            ImageView coverImageView = ViewBindings.findChildViewById(rootView, id);
            if (coverImageView == null) {
                break missingId;
            }

            id = ResourceIds.tv_price;
            TextView priceTextView = ViewBindings.findChildViewById(rootView, id);
            if (priceTextView == null) {
                break missingId;
            }

            id = ResourceIds.tv_secondary_price;
            TextView secondaryPriceTextView = ViewBindings.findChildViewById(rootView, id);
            if (secondaryPriceTextView == null) {
                break missingId;
            }

            id = ResourceIds.tv_status;
            TextView statusTextView = ViewBindings.findChildViewById(rootView, id);
            if (statusTextView == null) {
                break missingId;
            }

            id = ResourceIds.tv_title;
            TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
            if (titleTextView == null) {
                break missingId;
            }

            return new ItemLiveShoppingProductBinding((ConstraintLayout) rootView, coverImageView,
                    priceTextView, secondaryPriceTextView, statusTextView, titleTextView);
        }
        // Converts the numeric id to its package:type/entry name so the exception message says
        // which view is absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
