/*
 * Binds a collection entry whose ConstraintLayout root contains a MaterialCardView, a host
 * AvatarView, a ShapeableImageView cover, two plain ImageViews, three text views and a view typed
 * only as View. inflate creates the tree and passes it to bind, which looks up all nine children
 * by id and returns a holder only when each was found. The first absent child, in lookup order,
 * ends bind with a NullPointerException naming its id.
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

import com.dx.show.ui.widgets.AvatarView;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.imageview.ShapeableImageView;

public final class ItemMineCollectionLiveBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final MaterialCardView coverCard;

    @NonNull
    public final AvatarView hostAvatarView;

    /**
     * The id looked up for this field is iv_action, not one carrying the field's name.
     */
    @NonNull
    public final ImageView likeImageView;

    /**
     * Typed more narrowly than the other images, so the view at iv_cover must be a
     * ShapeableImageView, or bind's assignment fails with ClassCastException.
     */
    @NonNull
    public final ShapeableImageView liveCoverImageView;

    @NonNull
    public final ImageView playIcon;

    @NonNull
    public final TextView statsTextView;

    @NonNull
    public final TextView titleTextView;

    @NonNull
    public final TextView userNameTextView;

    /**
     * Declared as a plain View, so any widget class at view_end satisfies bind, which checks only
     * that such a view exists.
     */
    @NonNull
    public final View viewEndMarker;

    public ItemMineCollectionLiveBinding(@NonNull ConstraintLayout rootView,
            @NonNull MaterialCardView coverCard, @NonNull AvatarView hostAvatarView,
            @NonNull ImageView likeImageView, @NonNull ShapeableImageView liveCoverImageView,
            @NonNull ImageView playIcon, @NonNull TextView statsTextView,
            @NonNull TextView titleTextView, @NonNull TextView userNameTextView,
            @NonNull View viewEndMarker) {
        this.rootView = rootView;
        this.coverCard = coverCard;
        this.hostAvatarView = hostAvatarView;
        this.likeImageView = likeImageView;
        this.liveCoverImageView = liveCoverImageView;
        this.playIcon = playIcon;
        this.statsTextView = statsTextView;
        this.titleTextView = titleTextView;
        this.userNameTextView = userNameTextView;
        this.viewEndMarker = viewEndMarker;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemMineCollectionLiveBinding inflate(@NonNull LayoutInflater inflater) {
        // Without a parent, inflation cannot turn the root's layout_ attributes into layout
        // params, so a container the view is added to later decides them.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemMineCollectionLiveBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false even when attaching is wanted, so the inflater returns the item
        // root rather than the parent, and bind searches the right tree.
        View root = inflater.inflate(LayoutIds2.item_mine_collection_live, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemMineCollectionLiveBinding bind(@NonNull View rootView) {
        int id;
        // Nine lookups run in a fixed order, each assigning id first, so a break reports the
        // earliest missing child. With card_cover, avatar_view and iv_action present but iv_cover
        // missing, the exception names iv_cover and the five later ids are not searched. A child
        // found under the wrong class fails with ClassCastException at its assignment instead of
        // reaching this message.
        missingId: {
            id = ResourceIds.card_cover;
            MaterialCardView coverCard = ViewBindings.findChildViewById(rootView, id);
            if (coverCard == null) {
                break missingId;
            }

            id = ResourceIds.avatar_view;
            AvatarView hostAvatarView = ViewBindings.findChildViewById(rootView, id);
            if (hostAvatarView == null) {
                break missingId;
            }

            id = ResourceIds.iv_action;
            ImageView likeImageView = ViewBindings.findChildViewById(rootView, id);
            if (likeImageView == null) {
                break missingId;
            }

            id = ResourceIds.iv_cover;
            ShapeableImageView liveCoverImageView = ViewBindings.findChildViewById(rootView, id);
            if (liveCoverImageView == null) {
                break missingId;
            }

            id = ResourceIds.iv_play;
            ImageView playIcon = ViewBindings.findChildViewById(rootView, id);
            if (playIcon == null) {
                break missingId;
            }

            id = ResourceIds.tv_stats;
            TextView statsTextView = ViewBindings.findChildViewById(rootView, id);
            if (statsTextView == null) {
                break missingId;
            }

            id = ResourceIds.tv_title;
            TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
            if (titleTextView == null) {
                break missingId;
            }

            id = ResourceIds.tv_user_name;
            TextView userNameTextView = ViewBindings.findChildViewById(rootView, id);
            if (userNameTextView == null) {
                break missingId;
            }

            id = ResourceIds.view_end;
            View viewEndMarker = ViewBindings.findChildViewById(rootView, id);
            if (viewEndMarker == null) {
                break missingId;
            }

            // All nine children exist at this point. The cast still throws ClassCastException if
            // the root is some other ViewGroup type than ConstraintLayout.
            return new ItemMineCollectionLiveBinding((ConstraintLayout) rootView, coverCard,
                    hostAvatarView, likeImageView, liveCoverImageView, playIcon, statsTextView,
                    titleTextView, userNameTextView, viewEndMarker);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
