/*
 * Binds a short drama item: a ConstraintLayout root holding a CardView, a cover image, and an info
 * LinearLayout with title, subtitle and tag texts. inflate creates the root from item_short_drama
 * without attaching it first. bind then resolves the six children by id, throwing on the first
 * absent one, and stores them with the root in final fields.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemShortDramaBinding implements ViewBinding {

    /** 根视图，即外层 ConstraintLayout。 */
    @NonNull
    public final ConstraintLayout rootView;

    /**
     * Found by short_drama_card, which is bind's first lookup, so a missing card is reported
     * before any other view.
     */
    @NonNull
    public final CardView cardView;

    @NonNull
    public final ImageView cover;

    /**
     * Resolved by id from root like the texts; bind does not check that the texts sit inside it.
     */
    @NonNull
    public final LinearLayout infoLayout;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView subtitleText;

    @NonNull
    public final TextView tagText;

    /**
     * Takes the views as given; bind is what ensures they were found and have the declared types.
     */
    public ItemShortDramaBinding(
        @NonNull ConstraintLayout rootView,
        @NonNull CardView cardView,
        @NonNull ImageView cover,
        @NonNull LinearLayout infoLayout,
        @NonNull TextView titleText,
        @NonNull TextView subtitleText,
        @NonNull TextView tagText
    ) {
        this.rootView = rootView;
        this.cardView = cardView;
        this.cover = cover;
        this.infoLayout = infoLayout;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.tagText = tagText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemShortDramaBinding inflate(@NonNull LayoutInflater inflater) {
        // Without a parent, no layout params are built from the root element, so the root gets
        // default params when it is later added.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemShortDramaBinding inflate(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent,
        boolean attachToParent
    ) {
        int layoutId = LayoutIds2.item_short_drama;
        // attachToRoot is false so that inflate returns the item root rather than parent;
        // attaching, if requested, is done by addView.
        View root = inflater.inflate(layoutId, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemShortDramaBinding bind(@NonNull View root) {
        int cardViewId = ResourceIds.short_drama_card;
        // findChildViewById searches below root and not root itself, so none of these ids can
        // resolve to the root.
        CardView cardView = ViewBindings.findChildViewById(root, cardViewId);
        if (cardView == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(cardViewId));
        }

        // Each check throws before later lookups run, so the message names the earliest missing
        // view in the order card, cover, info, title, subtitle, tag.
        int coverId = ResourceIds.short_drama_cover;
        ImageView cover = ViewBindings.findChildViewById(root, coverId);
        if (cover == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(coverId));
        }

        int infoLayoutId = ResourceIds.short_drama_info;
        LinearLayout infoLayout = ViewBindings.findChildViewById(root, infoLayoutId);
        if (infoLayout == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(infoLayoutId));
        }

        int titleTextId = ResourceIds.short_drama_title;
        TextView titleText = ViewBindings.findChildViewById(root, titleTextId);
        if (titleText == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(titleTextId));
        }

        int subtitleTextId = ResourceIds.short_drama_subtitle;
        TextView subtitleText = ViewBindings.findChildViewById(root, subtitleTextId);
        if (subtitleText == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(subtitleTextId));
        }

        int tagTextId = ResourceIds.short_drama_tag;
        TextView tagText = ViewBindings.findChildViewById(root, tagTextId);
        if (tagText == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(tagTextId));
        }

        // The root cast comes last, so a root that is not a ConstraintLayout passes all lookups
        // and then fails with ClassCastException.
        return new ItemShortDramaBinding(
            (ConstraintLayout) root,
            cardView,
            cover,
            infoLayout,
            titleText,
            subtitleText,
            tagText
        );
    }
}
