/*
 * Binds a list item whose layout wraps a single ShortVideoPostCardView in a FrameLayout. inflate
 * creates the view from item_post and calls bind, which finds the card by id and builds the
 * holder, or throws if the card is absent.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dx.show.ui.widgets.ShortVideoPostCardView;

public final class ItemPostBinding implements ViewBinding {

    @NonNull
    public final FrameLayout rootView;

    @NonNull
    public final ShortVideoPostCardView postCard;

    public ItemPostBinding(
        @NonNull FrameLayout rootView,
        @NonNull ShortVideoPostCardView postCard
    ) {
        this.rootView = rootView;
        this.postCard = postCard;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemPostBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemPostBinding inflate(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent,
        boolean attachToParent
    ) {
        int layoutId = LayoutIds2.item_post;
        // Attaching is done separately below, so inflate returns the item's own root, which bind
        // then casts to FrameLayout.
        View root = inflater.inflate(layoutId, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemPostBinding bind(@NonNull View root) {
        int postCardId = ResourceIds.post_card;

        // The generic lookup is typed by this assignment, so a view with this id that is not a
        // ShortVideoPostCardView fails with ClassCastException rather than yielding null.
        ShortVideoPostCardView postCard = ViewBindings.findChildViewById(root, postCardId);
        if (postCard == null) {
            String missingId = root.getResources().getResourceName(postCardId);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        // root must be a FrameLayout; any other type fails this cast.
        return new ItemPostBinding((FrameLayout) root, postCard);
    }
}
