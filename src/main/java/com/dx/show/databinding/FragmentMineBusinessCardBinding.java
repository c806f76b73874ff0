/*
 * Binds the fragment_mine_business_card layout to typed, final fields through the same
 * inflate-then-bind flow as the mine binding. inflate builds the tree and calls bind. bind looks
 * up each required child below the root in order, throws on the first one missing, and otherwise
 * casts the root to LinearLayout and builds the binding. Several ids are shared with the mine
 * binding, so one constant can fill fields with different names in the two classes.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dx.show.R;
import com.dx.show.ui.widgets.AvatarView;

/**
 * Holds references into one inflated tree, each set once in the constructor; a fresh inflate
 * produces a fresh binding.
 */
public final class FragmentMineBusinessCardBinding implements ViewBinding {
    /**
     * This is the root of the tree. bind never searches for it by id, because findChildViewById
     * only looks below the root.
     */
    @NonNull
    public final LinearLayout cardRoot;

    /**
     * Resolved from ResourceIds.avatar_view, the id the mine binding uses for its avatarView
     * field.
     */
    @NonNull
    public final AvatarView cardAvatar;

    @NonNull
    public final ImageView cardQrCode;

    @NonNull
    public final LinearLayout cardInfoLayout;

    @NonNull
    public final FrameLayout cardFrame;

    @NonNull
    public final LinearLayout cardFooter;

    @NonNull
    public final LinearLayout cardActions;

    @NonNull
    public final TextView cardName;

    @NonNull
    public final TextView cardTitle;

    @NonNull
    public final NestedScrollView cardScrollView;

    /**
     * Resolved from ResourceIds.primary_text, and cardEmail from ResourceIds.secondary_text.
     * Neither id name matches its field, and the mine binding reads the same two ids into
     * balanceText and orderCountText.
     */
    @NonNull
    public final TextView cardPhone;

    @NonNull
    public final TextView cardEmail;

    @NonNull
    public final FrameLayout layoutHeader;

    @NonNull
    public final LinearLayout layoutBack;

    @NonNull
    public final LinearLayout layoutScan;

    @NonNull
    public final LinearLayout layoutSaveImage;

    /**
     * Stores the references unchecked; only bind guarantees they were found below the root.
     */
    public FragmentMineBusinessCardBinding(@NonNull LinearLayout cardRoot, @NonNull AvatarView cardAvatar, @NonNull ImageView cardQrCode, @NonNull LinearLayout cardInfoLayout, @NonNull FrameLayout cardFrame, @NonNull LinearLayout cardFooter, @NonNull LinearLayout cardActions, @NonNull TextView cardName, @NonNull TextView cardTitle, @NonNull NestedScrollView cardScrollView, @NonNull TextView cardPhone, @NonNull TextView cardEmail, @NonNull FrameLayout layoutHeader, @NonNull LinearLayout layoutBack, @NonNull LinearLayout layoutScan, @NonNull LinearLayout layoutSaveImage) {
        this.cardRoot = cardRoot;
        this.cardAvatar = cardAvatar;
        this.cardQrCode = cardQrCode;
        this.cardInfoLayout = cardInfoLayout;
        this.cardFrame = cardFrame;
        this.cardFooter = cardFooter;
        this.cardActions = cardActions;
        this.cardName = cardName;
        this.cardTitle = cardTitle;
        this.cardScrollView = cardScrollView;
        this.cardPhone = cardPhone;
        this.cardEmail = cardEmail;
        this.layoutHeader = layoutHeader;
        this.layoutBack = layoutBack;
        this.layoutScan = layoutScan;
        this.layoutSaveImage = layoutSaveImage;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return cardRoot;
    }

    @NonNull
    public static FragmentMineBusinessCardBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentMineBusinessCardBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so that the inflater returns the card root itself for bind. A
        // non-null parent supplies layout params, and parent must be non-null when attachToParent
        // is true because addView is called on it.
        View root = inflater.inflate(LayoutIds2.fragment_mine_business_card, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentMineBusinessCardBinding bind(@NonNull View rootView) {
        int id;
        // A break leaves this block with id still holding the failed lookup, while success returns
        // from inside, so the lines after the block run only for a missing view.
        missingId: {
        // Lookups stop at the first miss. If avatar_view is absent, id stays
        // ResourceIds.avatar_view and no later view is searched.
        id = ResourceIds.avatar_view;
        AvatarView cardAvatar = ViewBindings.findChildViewById(rootView, id);
        if (cardAvatar == null) {
            break missingId;
        }

        id = ResourceIds.qr_code_image;
        ImageView cardQrCode = ViewBindings.findChildViewById(rootView, id);
        if (cardQrCode == null) {
            break missingId;
        }

        id = ResourceIds.card_info_layout;
        LinearLayout cardInfoLayout = ViewBindings.findChildViewById(rootView, id);
        if (cardInfoLayout == null) {
            break missingId;
        }

        id = ResourceIds.card_frame;
        FrameLayout cardFrame = ViewBindings.findChildViewById(rootView, id);
        if (cardFrame == null) {
            break missingId;
        }

        id = ResourceIds.card_footer;
        LinearLayout cardFooter = ViewBindings.findChildViewById(rootView, id);
        if (cardFooter == null) {
            break missingId;
        }

        id = ResourceIds.card_actions;
        LinearLayout cardActions = ViewBindings.findChildViewById(rootView, id);
        if (cardActions == null) {
            break missingId;
        }

        id = ResourceIds.card_name;
        TextView cardName = ViewBindings.findChildViewById(rootView, id);
        if (cardName == null) {
            break missingId;
        }

        id = ResourceIds.card_title;
        TextView cardTitle = ViewBindings.findChildViewById(rootView, id);
        if (cardTitle == null) {
            break missingId;
        }

        id = ResourceIds.card_scroll_view;
        NestedScrollView cardScrollView = ViewBindings.findChildViewById(rootView, id);
        if (cardScrollView == null) {
            break missingId;
        }

        id = ResourceIds.primary_text;
        TextView cardPhone = ViewBindings.findChildViewById(rootView, id);
        if (cardPhone == null) {
            break missingId;
        }

        id = ResourceIds.secondary_text;
        TextView cardEmail = ViewBindings.findChildViewById(rootView, id);
        if (cardEmail == null) {
            break missingId;
        }

        // From layout_header on, ids come from R.id rather than ResourceIds, and all of them
        // remain required.
        id = R.id.layout_header;
        FrameLayout layoutHeader = ViewBindings.findChildViewById(rootView, id);
        if (layoutHeader == null) {
            break missingId;
        }

        id = R.id.layout_back;
        LinearLayout layoutBack = ViewBindings.findChildViewById(rootView, id);
        if (layoutBack == null) {
            break missingId;
        }

        id = R.id.layout_scan;
        LinearLayout layoutScan = ViewBindings.findChildViewById(rootView, id);
        if (layoutScan == null) {
            break missingId;
        }

        id = R.id.layout_save_image;
        LinearLayout layoutSaveImage = ViewBindings.findChildViewById(rootView, id);
        if (layoutSaveImage == null) {
            break missingId;
        }

        // The root is cast after all lookups, so a root of the wrong type surfaces here as
        // ClassCastException rather than as a missing-view error.
        return new FragmentMineBusinessCardBinding((LinearLayout) rootView, cardAvatar, cardQrCode,
                cardInfoLayout, cardFrame, cardFooter, cardActions, cardName, cardTitle,
                cardScrollView, cardPhone, cardEmail, layoutHeader, layoutBack, layoutScan, layoutSaveImage);
        }
        // getResourceName turns the failing id into a package:type/entry name for the exception
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
