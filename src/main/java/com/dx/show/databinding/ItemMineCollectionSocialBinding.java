/*
 * Binds a collection entry with an avatar, an action image, a nested RecyclerView and three text
 * views under a ConstraintLayout root. inflate builds the view tree from
 * item_mine_collection_social and hands it to bind, which resolves the six children by id before
 * constructing the holder. A child that cannot be found makes bind throw a NullPointerException
 * carrying the resource name of that child's id.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dx.show.ui.widgets.AvatarView;

public final class ItemMineCollectionSocialBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final AvatarView avatarView;

    /**
     * Looked up by the id iv_action.
     */
    @NonNull
    public final ImageView deleteImageView;

    /**
     * This class sets no adapter or layout manager on the nested list; configuring it is left to
     * the code that uses the binding.
     */
    @NonNull
    public final RecyclerView recyclerView;

    /**
     * The field names and ids differ for the three text views: timeTextView is the view with id
     * tv_content, titleTextView the one with tv_post_title, and userNameTextView the one with
     * tv_time. Writing to timeTextView therefore changes the tv_content view.
     */
    @NonNull
    public final TextView timeTextView;

    @NonNull
    public final TextView titleTextView;

    @NonNull
    public final TextView userNameTextView;

    public ItemMineCollectionSocialBinding(@NonNull ConstraintLayout rootView,
            @NonNull AvatarView avatarView, @NonNull ImageView deleteImageView,
            @NonNull RecyclerView recyclerView, @NonNull TextView timeTextView,
            @NonNull TextView titleTextView, @NonNull TextView userNameTextView) {
        this.rootView = rootView;
        this.avatarView = avatarView;
        this.deleteImageView = deleteImageView;
        this.recyclerView = recyclerView;
        this.timeTextView = timeTextView;
        this.titleTextView = titleTextView;
        this.userNameTextView = userNameTextView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemMineCollectionSocialBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemMineCollectionSocialBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false keeps the returned view as the item root, and parent
        // serves only to build its layout params before the optional addView.
        View root = inflater.inflate(LayoutIds2.item_mine_collection_social, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemMineCollectionSocialBinding bind(@NonNull View rootView) {
        int id;
        // The order is avatar_view, iv_action, recycler_view, tv_content, tv_post_title, tv_time.
        // If the RecyclerView is absent, id was last set to recycler_view before the break, so the
        // exception names it and the three text lookups are skipped.
        missingId: {
            id = ResourceIds.avatar_view;
            AvatarView avatarView = ViewBindings.findChildViewById(rootView, id);
            if (avatarView == null) {
                break missingId;
            }

            id = ResourceIds.iv_action;
            ImageView deleteImageView = ViewBindings.findChildViewById(rootView, id);
            if (deleteImageView == null) {
                break missingId;
            }

            id = ResourceIds.recycler_view;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = ResourceIds.tv_content;
            TextView timeTextView = ViewBindings.findChildViewById(rootView, id);
            if (timeTextView == null) {
                break missingId;
            }

            id = ResourceIds.tv_post_title;
            TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
            if (titleTextView == null) {
                break missingId;
            }

            id = ResourceIds.tv_time;
            TextView userNameTextView = ViewBindings.findChildViewById(rootView, id);
            if (userNameTextView == null) {
                break missingId;
            }

            return new ItemMineCollectionSocialBinding((ConstraintLayout) rootView, avatarView, deleteImageView, recyclerView, timeTextView, titleTextView, userNameTextView);
        }
        // getResourceName gives the package:type/entry form of the failing id, so the message is
        // readable rather than a raw integer.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
