/*
 * Wraps the views of a layout rooted at a ConstraintLayout that holds an avatar, name, time, title
 * and content text, like, comment and share counts, a video card and an empty-state view, along
 * with several row containers. inflate produces the tree and passes it to bind, which resolves
 * nineteen required children by id in a fixed order. It stops at the first absent one and throws
 * an exception naming it, or else casts the root and builds the binding. The resulting object only
 * holds references and sets no text, image or visibility itself.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dx.show.ui.widgets.DefaultEmptyStateView;
import com.dx.show.ui.widgets.ShortVideoPostCardView;
import com.google.android.material.imageview.ShapeableImageView;

/**
 * Every field is final and assigned once, so a binding always points at the views of the tree it
 * was built from.
 */
public final class FragmentShowPushBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootLayout;

    /**
     * Looked up as a Material ShapeableImageView; a plain ImageView with this id would fail the
     * cast in bind.
     */
    @NonNull
    public final ShapeableImageView avatarImage;

    @NonNull
    public final LinearLayout actionRow;

    @NonNull
    public final FrameLayout mediaFrame;

    @NonNull
    public final LinearLayout countRow;

    @NonNull
    public final TextView commentCountText;

    @NonNull
    public final TextView contentText;

    @NonNull
    public final NestedScrollView contentScroll;

    /**
     * A custom view class that bind requires like every other child, so the layout must contain it
     * even when content is shown.
     */
    @NonNull
    public final DefaultEmptyStateView emptyState;

    @NonNull
    public final LinearLayout footerRow;

    @NonNull
    public final ConstraintLayout headerLayout;

    @NonNull
    public final LinearLayout infoRow;

    @NonNull
    public final TextView likeCountText;

    @NonNull
    public final TextView nameText;

    @NonNull
    public final TextView shareCountText;

    @NonNull
    public final LinearLayout statsRow;

    @NonNull
    public final LinearLayout tagRow;

    @NonNull
    public final TextView timeText;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final ShortVideoPostCardView videoCard;

    /**
     * Parameters follow bind's lookup order, not the field order; the twenty arguments in bind's
     * call must line up with this list position by position.
     */
    public FragmentShowPushBinding(@NonNull ConstraintLayout rootLayout,
            @NonNull ShapeableImageView avatarImage, @NonNull LinearLayout infoRow,
            @NonNull ConstraintLayout headerLayout, @NonNull LinearLayout statsRow,
            @NonNull LinearLayout actionRow, @NonNull LinearLayout countRow,
            @NonNull LinearLayout tagRow, @NonNull FrameLayout mediaFrame,
            @NonNull LinearLayout footerRow, @NonNull NestedScrollView contentScroll,
            @NonNull TextView titleText, @NonNull DefaultEmptyStateView emptyState,
            @NonNull TextView nameText, @NonNull TextView timeText,
            @NonNull TextView contentText, @NonNull TextView likeCountText,
            @NonNull TextView commentCountText, @NonNull TextView shareCountText,
            @NonNull ShortVideoPostCardView videoCard) {
        this.rootLayout = rootLayout;
        this.avatarImage = avatarImage;
        this.infoRow = infoRow;
        this.headerLayout = headerLayout;
        this.statsRow = statsRow;
        this.actionRow = actionRow;
        this.countRow = countRow;
        this.tagRow = tagRow;
        this.mediaFrame = mediaFrame;
        this.footerRow = footerRow;
        this.contentScroll = contentScroll;
        this.titleText = titleText;
        this.emptyState = emptyState;
        this.nameText = nameText;
        this.timeText = timeText;
        this.contentText = contentText;
        this.likeCountText = likeCountText;
        this.commentCountText = commentCountText;
        this.shareCountText = shareCountText;
        this.videoCard = videoCard;
    }

    /**
     * Covariant ConstraintLayout return type satisfies ViewBinding and spares callers a cast.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    /**
     * Inflates with no parent, so the root element's layout_ attributes are not applied until
     * something adds the root to a container.
     */
    @NonNull
    public static FragmentShowPushBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentShowPushBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot false keeps the returned view the layout root; attaching is done by hand
        // next, which requires a non-null parent when attachToParent is true.
        View root = inflater.inflate(LayoutIds2.W1, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after addView, so a missing child leaves the inflated root attached to parent
        // when the exception propagates.
        return bind(root);
    }

    @NonNull
    public static FragmentShowPushBinding bind(@NonNull View rootView) {
        // Looks up each required child in turn; the id of the first missing one is reported.
        int id;
        // With nineteen lookups in sequence, a failure at the avatar leaves id at ResourceIds.J3
        // and none of the other eighteen is attempted, while a failure only at the video card
        // leaves ResourceIds.yu.
        missingId: {
            id = ResourceIds.J3;
            ShapeableImageView avatarImage = ViewBindings.findChildViewById(rootView, id);
            if (avatarImage == null) {
                break missingId;
            }

            // The LinearLayout type is enforced only by the cast on assignment; a view of another
            // class under this id throws ClassCastException rather than being reported as missing.
            id = ResourceIds.m7;
            LinearLayout infoRow = ViewBindings.findChildViewById(rootView, id);
            if (infoRow == null) {
                break missingId;
            }

            id = ResourceIds.Xa;
            ConstraintLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
            if (headerLayout == null) {
                break missingId;
            }

            id = ResourceIds.Ya;
            LinearLayout statsRow = ViewBindings.findChildViewById(rootView, id);
            if (statsRow == null) {
                break missingId;
            }

            id = ResourceIds.Za;
            LinearLayout actionRow = ViewBindings.findChildViewById(rootView, id);
            if (actionRow == null) {
                break missingId;
            }

            id = ResourceIds.db;
            LinearLayout countRow = ViewBindings.findChildViewById(rootView, id);
            if (countRow == null) {
                break missingId;
            }

            id = ResourceIds.sb;
            LinearLayout tagRow = ViewBindings.findChildViewById(rootView, id);
            if (tagRow == null) {
                break missingId;
            }

            id = ResourceIds.sd;
            FrameLayout mediaFrame = ViewBindings.findChildViewById(rootView, id);
            if (mediaFrame == null) {
                break missingId;
            }

            id = ResourceIds.yd;
            LinearLayout footerRow = ViewBindings.findChildViewById(rootView, id);
            if (footerRow == null) {
                break missingId;
            }

            id = ResourceIds.yi;
            NestedScrollView contentScroll = ViewBindings.findChildViewById(rootView, id);
            if (contentScroll == null) {
                break missingId;
            }

            id = ResourceIds.Dp;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = ResourceIds.Wp;
            DefaultEmptyStateView emptyState = ViewBindings.findChildViewById(rootView, id);
            if (emptyState == null) {
                break missingId;
            }

            id = ResourceIds.hq;
            TextView nameText = ViewBindings.findChildViewById(rootView, id);
            if (nameText == null) {
                break missingId;
            }

            id = ResourceIds.jq;
            TextView timeText = ViewBindings.findChildViewById(rootView, id);
            if (timeText == null) {
                break missingId;
            }

            id = ResourceIds.Kq;
            TextView contentText = ViewBindings.findChildViewById(rootView, id);
            if (contentText == null) {
                break missingId;
            }

            id = ResourceIds.Ut;
            TextView likeCountText = ViewBindings.findChildViewById(rootView, id);
            if (likeCountText == null) {
                break missingId;
            }

            id = ResourceIds.Wt;
            TextView commentCountText = ViewBindings.findChildViewById(rootView, id);
            if (commentCountText == null) {
                break missingId;
            }

            id = ResourceIds.cu;
            TextView shareCountText = ViewBindings.findChildViewById(rootView, id);
            if (shareCountText == null) {
                break missingId;
            }

            id = ResourceIds.yu;
            // Last lookup; reaching the return below means all nineteen children were found with
            // the expected types.
            ShortVideoPostCardView videoCard = ViewBindings.findChildViewById(rootView, id);
            if (videoCard == null) {
                break missingId;
            }

            // The root cast runs only after every lookup succeeds; a root that is not a
            // ConstraintLayout throws ClassCastException instead of the missing-view error.
            return new FragmentShowPushBinding((ConstraintLayout) rootView, avatarImage, infoRow,
                    headerLayout, statsRow, actionRow, countRow, tagRow, mediaFrame, footerRow,
                    contentScroll, titleText, emptyState, nameText, timeText, contentText,
                    likeCountText, commentCountText, shareCountText, videoCard);
        }
        // Converts the id left by the failed lookup into its package:type/entry name; an id
        // unknown to the resources makes this throw Resources.NotFoundException instead.
        String missingId = rootView.getResources().getResourceName(id);
        // The failure is raised as NullPointerException, so code catching it must use that type;
        // no partially built binding is returned.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
