/*
 * Wraps an inflated item view whose root is a LinearLayout and exposes each of its required child
 * views as a public final field, so callers set content through fields instead of repeated
 * lookups. Callers either call inflate, which inflates the layout, optionally adds it to a parent
 * and then hands the root to bind, or call bind directly on a view they already hold. bind
 * resolves every child by ID in a fixed order and throws on the first one missing, so a binding
 * that bind returns never holds a null field.
 */
package com.dx.show.databinding;

import app.resources.ResourceIds;
import app.resources.LayoutIds2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dx.show.ui.widgets.AvatarView;
import com.dx.show.ui.widgets.SocialImageGridView;
import com.google.android.material.imageview.ShapeableImageView;

public final class ItemSocialPostBinding implements ViewBinding {
    /**
     * Returned by getRoot; bind casts the view it receives to LinearLayout, so a root of any other
     * type fails with a ClassCastException before this field can be set.
     */
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final LinearLayout actionLayout;

    @NonNull
    public final LinearLayout bodyLayout;

    @NonNull
    public final LinearLayout bottomLayout;

    @NonNull
    public final LinearLayout footerLayout;

    @NonNull
    public final LinearLayout headerLayout;

    @NonNull
    public final ImageView firstImage;

    @NonNull
    public final ConstraintLayout contentLayout;

    @NonNull
    public final TextView commentCountText;

    @NonNull
    public final TextView likeCountText;

    @NonNull
    public final AvatarView avatarView;

    @NonNull
    public final ImageView secondImage;

    @NonNull
    public final TextView locationText;

    @NonNull
    public final TextView nameText;

    @NonNull
    public final TextView moreText;

    @NonNull
    public final TextView contentText;

    @NonNull
    public final TextView shareCountText;

    @NonNull
    public final TextView tagText;

    @NonNull
    public final SocialImageGridView imageGridView;

    @NonNull
    public final ImageView thirdImage;

    @NonNull
    public final ShapeableImageView shapeImage;

    @NonNull
    public final TextView timeText;

    /**
     * Stores each argument in the field of the same name without checking it; bind is the path
     * that guarantees non-null arguments. Many parameters share a type (nine TextViews, six
     * LinearLayouts counting the root), so swapping two of them in a call still compiles but wires
     * the wrong views to the fields.
     */
    public ItemSocialPostBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout headerLayout,
                                 @NonNull LinearLayout bodyLayout, @NonNull LinearLayout footerLayout,
                                 @NonNull ConstraintLayout contentLayout, @NonNull AvatarView avatarView,
                                 @NonNull ImageView firstImage, @NonNull ImageView secondImage,
                                 @NonNull ImageView thirdImage, @NonNull ShapeableImageView shapeImage,
                                 @NonNull LinearLayout actionLayout, @NonNull SocialImageGridView imageGridView,
                                 @NonNull TextView nameText, @NonNull TextView timeText,
                                 @NonNull TextView contentText, @NonNull TextView likeCountText,
                                 @NonNull TextView commentCountText, @NonNull TextView shareCountText,
                                 @NonNull TextView tagText, @NonNull TextView locationText,
                                 @NonNull TextView moreText, @NonNull LinearLayout bottomLayout) {
        this.rootView = rootView;
        this.actionLayout = actionLayout;
        this.bodyLayout = bodyLayout;
        this.bottomLayout = bottomLayout;
        this.footerLayout = footerLayout;
        this.headerLayout = headerLayout;
        this.firstImage = firstImage;
        this.contentLayout = contentLayout;
        this.commentCountText = commentCountText;
        this.likeCountText = likeCountText;
        this.avatarView = avatarView;
        this.secondImage = secondImage;
        this.locationText = locationText;
        this.nameText = nameText;
        this.moreText = moreText;
        this.contentText = contentText;
        this.shareCountText = shareCountText;
        this.tagText = tagText;
        this.imageGridView = imageGridView;
        this.thirdImage = thirdImage;
        this.shapeImage = shapeImage;
        this.timeText = timeText;
    }

    /**
     * Returns the same LinearLayout that bind received, with the narrower return type so callers
     * need no cast.
     */
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and no attaching; without a parent the inflater has no parent to
     * build LayoutParams for, so the root's layout width and height attributes are not applied.
     */
    @NonNull
    public static ItemSocialPostBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemSocialPostBinding inflate(@NonNull LayoutInflater inflater,
                                                @Nullable ViewGroup parent, boolean attachToParent) {
        // Always inflates with attachToRoot false and adds the view itself when asked. Passing
        // parent still lets the inflater build LayoutParams suited to that parent, and inflate
        // then returns the new root rather than the parent, which is what bind needs.
        View root = inflater.inflate(LayoutIds2.e4, parent, false);
        // A true flag with a null parent fails at addView with a NullPointerException, so callers
        // that pass true must supply a parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemSocialPostBinding bind(@NonNull View rootView) {
        // Leaves the block with the ID of the first view that is missing.
        int id;
        // Every lookup first writes its ID to id and then breaks out on null, so after the block
        // id names exactly the view that was missing and the views after it are never looked up.
        // For example, if the header and body are found but the footer is absent, the third break
        // leaves id set to ResourceIds.B2.
        missingId: {
            id = ResourceIds.Q0;
            // A null result is treated as a missing view. The generic return type is inferred from
            // the local variable, so a view of another class with this ID throws
            // ClassCastException here instead of reaching the null check.
            LinearLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
            if (headerLayout == null) {
                break missingId;
            }

            id = ResourceIds.n1;
            LinearLayout bodyLayout = ViewBindings.findChildViewById(rootView, id);
            if (bodyLayout == null) {
                break missingId;
            }

            id = ResourceIds.B2;
            LinearLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
            if (footerLayout == null) {
                break missingId;
            }

            id = ResourceIds.G2;
            ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }

            id = ResourceIds.J3;
            AvatarView avatarView = ViewBindings.findChildViewById(rootView, id);
            if (avatarView == null) {
                break missingId;
            }

            id = ResourceIds.j4;
            ImageView firstImage = ViewBindings.findChildViewById(rootView, id);
            if (firstImage == null) {
                break missingId;
            }

            id = ResourceIds.M4;
            ImageView secondImage = ViewBindings.findChildViewById(rootView, id);
            if (secondImage == null) {
                break missingId;
            }

            id = ResourceIds.u5;
            ImageView thirdImage = ViewBindings.findChildViewById(rootView, id);
            if (thirdImage == null) {
                break missingId;
            }

            id = ResourceIds.n6;
            ShapeableImageView shapeImage = ViewBindings.findChildViewById(rootView, id);
            if (shapeImage == null) {
                break missingId;
            }

            id = ResourceIds.we;
            LinearLayout actionLayout = ViewBindings.findChildViewById(rootView, id);
            if (actionLayout == null) {
                break missingId;
            }

            id = ResourceIds.Ch;
            SocialImageGridView imageGridView = ViewBindings.findChildViewById(rootView, id);
            if (imageGridView == null) {
                break missingId;
            }

            id = ResourceIds.Ik;
            TextView nameText = ViewBindings.findChildViewById(rootView, id);
            if (nameText == null) {
                break missingId;
            }

            id = ResourceIds.Fl;
            TextView timeText = ViewBindings.findChildViewById(rootView, id);
            if (timeText == null) {
                break missingId;
            }

            id = ResourceIds.Vl;
            TextView contentText = ViewBindings.findChildViewById(rootView, id);
            if (contentText == null) {
                break missingId;
            }

            id = ResourceIds.wn;
            TextView likeCountText = ViewBindings.findChildViewById(rootView, id);
            if (likeCountText == null) {
                break missingId;
            }

            id = ResourceIds.Io;
            TextView commentCountText = ViewBindings.findChildViewById(rootView, id);
            if (commentCountText == null) {
                break missingId;
            }

            id = ResourceIds.Vo;
            TextView shareCountText = ViewBindings.findChildViewById(rootView, id);
            if (shareCountText == null) {
                break missingId;
            }

            id = ResourceIds.sp;
            TextView tagText = ViewBindings.findChildViewById(rootView, id);
            if (tagText == null) {
                break missingId;
            }

            id = ResourceIds.zt;
            TextView locationText = ViewBindings.findChildViewById(rootView, id);
            if (locationText == null) {
                break missingId;
            }

            id = ResourceIds.du;
            TextView moreText = ViewBindings.findChildViewById(rootView, id);
            if (moreText == null) {
                break missingId;
            }

            id = ResourceIds.Qw;
            LinearLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
            if (bottomLayout == null) {
                break missingId;
            }

            // Reached only when all twenty-one lookups succeeded. The argument order matches the
            // constructor's parameter order, which is also the lookup order; the field
            // declarations use a different order, so follow the parameter list when editing.
            return new ItemSocialPostBinding((LinearLayout) rootView, headerLayout, bodyLayout,
                    footerLayout, contentLayout, avatarView, firstImage, secondImage, thirdImage,
                    shapeImage, actionLayout, imageGridView, nameText, timeText, contentText,
                    likeCountText, commentCountText, shareCountText, tagText, locationText,
                    moreText, bottomLayout);
        }
        // Converts the numeric ID into its resource name so the message identifies the view;
        // getResourceName itself throws Resources.NotFoundException if the ID is unknown to these
        // resources.
        String missingId = rootView.getResources().getResourceName(id);
        // Thrown as a NullPointerException, so a layout change that drops or renames a required
        // view fails as soon as this item is bound.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
