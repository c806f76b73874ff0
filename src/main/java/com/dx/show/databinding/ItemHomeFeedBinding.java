/*
 * Binds the home feed item layout, whose root is a CardView holding an avatar, a cover image, a
 * badge image, a LinearLayout and two TextViews. inflate creates the tree and passes the root to
 * bind. bind resolves the six children by ID in order and throws with the first missing ID's name,
 * so a returned binding has every field set.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dx.show.ui.widgets.AvatarView;
import com.google.android.material.imageview.ShapeableImageView;

public final class ItemHomeFeedBinding implements ViewBinding {
    @NonNull
    public final CardView rootView;

    @NonNull
    public final AvatarView avatarView;

    /**
     * Typed as ShapeableImageView from the Material library; a plain ImageView under
     * feed_cover_image would fail the cast in bind.
     */
    @NonNull
    public final ShapeableImageView ivCover;

    @NonNull
    public final ImageView badgeImage;

    @NonNull
    public final LinearLayout linearLayout;

    @NonNull
    public final TextView textFirst;

    @NonNull
    public final TextView textSecond;

    /**
     * Stores the views unchecked; only bind enforces that each one was found.
     */
    public ItemHomeFeedBinding(@NonNull CardView rootView, @NonNull AvatarView avatarView,
            @NonNull ShapeableImageView ivCover,
            @NonNull ImageView badgeImage, @NonNull LinearLayout linearLayout,
            @NonNull TextView textFirst, @NonNull TextView textSecond) {
        this.rootView = rootView;
        this.avatarView = avatarView;
        this.ivCover = ivCover;
        this.badgeImage = badgeImage;
        this.linearLayout = linearLayout;
        this.textFirst = textFirst;
        this.textSecond = textSecond;
    }

    @Override
    @NonNull
    public CardView getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemHomeFeedBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemHomeFeedBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is told not to attach; when attachToParent is true, parent must be non-null
        // because addView is then called on it.
        View root = inflater.inflate(LayoutIds2.item_home_feed, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemHomeFeedBinding bind(@NonNull View rootView) {
        // avatar_view is the same ID used by the post and search-user bindings.
        int id = ResourceIds.avatar_view;
        AvatarView avatarView = ViewBindings.findChildViewById(rootView, id);
        if (avatarView != null) {
            id = ResourceIds.feed_cover_image;
            ShapeableImageView ivCover = ViewBindings.findChildViewById(rootView, id);
            if (ivCover != null) {
                id = ResourceIds.feed_badge_image;
                ImageView badgeImage = ViewBindings.findChildViewById(rootView, id);
                if (badgeImage != null) {
                    id = ResourceIds.feed_linear_layout;
                    LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
                    if (linearLayout != null) {
                        id = ResourceIds.feed_text_first;
                        TextView textFirst = ViewBindings.findChildViewById(rootView, id);
                        if (textFirst != null) {
                            // common_text is also the ID behind
                            // ItemFriendMomentsPostBinding.textSixth, so a change to that ID
                            // reaches both layouts.
                            id = ResourceIds.common_text;
                            TextView textSecond = ViewBindings.findChildViewById(rootView, id);
                            if (textSecond != null) {
                                // The root is cast to CardView only after every child lookup has
                                // succeeded.
                                return new ItemHomeFeedBinding((CardView) rootView, avatarView, ivCover, badgeImage, linearLayout, textFirst, textSecond);
                            }
                        }
                    }
                }
            }
        }
        // id still holds the ID of the lookup that returned null, and its resource name becomes
        // the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
