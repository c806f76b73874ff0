/*
 * Holds typed references to the views of the friend-moments post item layout, so callers reach
 * them without repeated lookups. A caller gets an instance from an inflate overload, which
 * inflates the layout and passes its root to bind, or calls bind directly on a root that is
 * already inflated. bind looks up twenty-six child views by resource ID and stops at the first one
 * that is missing. It then throws with that ID's resource name, so every constructed binding has
 * all of its fields set. The only state it holds is these final view references.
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
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dx.show.ui.widgets.AvatarView;
import com.dx.show.ui.widgets.SocialImageGridRecyclerView;

/**
 * Implements ViewBinding so generic code can call getRoot() for the top-level view. Every field is
 * final and marked non-null, and bind upholds that by refusing to build an instance when any
 * lookup returns null.
 */
public final class ItemFriendMomentsPostBinding implements ViewBinding {
    /**
     * The layout's top-level view, cast from the View handed to bind; getRoot returns this same
     * instance.
     */
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final FrameLayout frameFirst;

    @NonNull
    public final FrameLayout frameSecond;

    /**
     * Looked up through avatar_view, the same ID that ItemHomeFeedBinding and
     * ItemHomeSearchUserBinding use for their avatarView fields.
     */
    @NonNull
    public final AvatarView avatarView;
    @NonNull
    public final ImageView imageFirst;

    /**
     * Bound from post_image_second, so the field name and the resource ID name do not match; a
     * search by ID name will not find this field.
     */
    @NonNull
    public final ImageView ivVideoCover;

    @NonNull
    public final ImageView imageThird;

    @NonNull
    public final LinearLayout linearFirst;

    @NonNull
    public final MotionLayout motionLayout;

    @NonNull
    public final ConstraintLayout constraintContent;

    @NonNull
    public final LinearLayout linearSecond;

    @NonNull
    public final LinearLayout linearThird;

    @NonNull
    public final LinearLayout linearFourth;

    @NonNull
    public final LinearLayout linearFifth;

    @NonNull
    public final LinearLayout linearSixth;

    @NonNull
    public final LinearLayout linearSeventh;

    @NonNull
    public final LinearLayout linearEighth;

    /**
     * Declared as SocialImageGridRecyclerView and bound from post_image_grid. The generic lookup
     * result is cast to this type at assignment, so a different view type under that ID fails with
     * ClassCastException rather than the missing-view error.
     */
    @NonNull
    public final SocialImageGridRecyclerView rvImages;

    @NonNull
    public final RecyclerView recyclerView;

    /**
     * Bound from post_text_first.
     */
    @NonNull
    public final TextView tvContent;

    @NonNull
    public final TextView textSecond;

    /**
     * Bound from post_text_third.
     */
    @NonNull
    public final TextView tvLoadMoreComments;

    @NonNull
    public final TextView textFourth;

    @NonNull
    public final TextView textFifth;

    /**
     * Bound from common_text rather than a post_ ID. ItemHomeFeedBinding.textSecond uses the same
     * ID, so renaming or removing that ID affects both layouts.
     */
    @NonNull
    public final TextView textSixth;

    @NonNull
    public final TextView textSeventh;

    /**
     * Typed as plain View, so any view type placed under post_footer_view is accepted without a
     * cast failure.
     */
    @NonNull
    public final View footerView;

    /**
     * Stores the given views without checking them. The non-null contract comes from bind, so code
     * that calls this constructor directly must pass views it has already resolved.
     */
    public ItemFriendMomentsPostBinding(@NonNull ConstraintLayout rootView, @NonNull FrameLayout frameFirst,
            @NonNull FrameLayout frameSecond, @NonNull AvatarView avatarView,
            @NonNull ImageView imageFirst,
            @NonNull ImageView ivVideoCover, @NonNull ImageView imageThird,
            @NonNull LinearLayout linearFirst, @NonNull MotionLayout motionLayout,
            @NonNull ConstraintLayout constraintContent, @NonNull LinearLayout linearSecond,
            @NonNull LinearLayout linearThird, @NonNull LinearLayout linearFourth,
            @NonNull LinearLayout linearFifth, @NonNull LinearLayout linearSixth,
            @NonNull LinearLayout linearSeventh, @NonNull LinearLayout linearEighth,
            @NonNull SocialImageGridRecyclerView rvImages,
            @NonNull RecyclerView recyclerView, @NonNull TextView tvContent,
            @NonNull TextView textSecond, @NonNull TextView tvLoadMoreComments, @NonNull TextView textFourth,
            @NonNull TextView textFifth, @NonNull TextView textSixth, @NonNull TextView textSeventh,
            @NonNull View footerView) {
        this.rootView = rootView;
        this.frameFirst = frameFirst;
        this.frameSecond = frameSecond;
        this.avatarView = avatarView;
        this.imageFirst = imageFirst;
        this.ivVideoCover = ivVideoCover;
        this.imageThird = imageThird;
        this.linearFirst = linearFirst;
        this.motionLayout = motionLayout;
        this.constraintContent = constraintContent;
        this.linearSecond = linearSecond;
        this.linearThird = linearThird;
        this.linearFourth = linearFourth;
        this.linearFifth = linearFifth;
        this.linearSixth = linearSixth;
        this.linearSeventh = linearSeventh;
        this.linearEighth = linearEighth;
        this.rvImages = rvImages;
        this.recyclerView = recyclerView;
        this.tvContent = tvContent;
        this.textSecond = textSecond;
        this.tvLoadMoreComments = tvLoadMoreComments;
        this.textFourth = textFourth;
        this.textFifth = textFifth;
        this.textSixth = textSixth;
        this.textSeventh = textSeventh;
        this.footerView = footerView;
    }

    /**
     * Narrows the interface's View return type to ConstraintLayout, so callers can use
     * layout-specific methods without casting.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and no attachment, so the root gets no layout params from a parent;
     * the caller is left to add the view wherever it belongs.
     */
    @NonNull
    public static ItemFriendMomentsPostBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemFriendMomentsPostBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is always told not to attach. parent is passed only so the root's layout
        // params are generated from it, and attaching is done separately below.
        View root = inflater.inflate(LayoutIds2.item_friend_moments_post, parent, false);
        // When attachToParent is true, parent must be non-null, because addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after any addView, so if a required view is missing the exception is thrown
        // with the root already added to parent.
        return bind(root);
    }

    /**
     * Resolves each required child in a fixed order, each lookup nested inside the previous
     * success, and builds the binding only when all twenty-six are found. For example, if
     * post_frame_first and post_frame_second are present but avatar_view is absent, id still holds
     * avatar_view when control leaves the nested blocks. The exception then names that ID, and no
     * later lookup runs.
     */
    @NonNull
    public static ItemFriendMomentsPostBinding bind(@NonNull View rootView) {
        // id is reassigned before each lookup, so after any failure it holds the ID of the first
        // missing view; the error message at the end depends on this.
        int id = ResourceIds.post_frame_first;
        FrameLayout frameFirst = ViewBindings.findChildViewById(rootView, id);
        if (frameFirst != null) {
            id = ResourceIds.post_frame_second;
            FrameLayout frameSecond = ViewBindings.findChildViewById(rootView, id);
            if (frameSecond != null) {
                id = ResourceIds.avatar_view;
                AvatarView avatarView = ViewBindings.findChildViewById(rootView, id);
                if (avatarView != null) {
                    id = ResourceIds.post_image_first;
                    ImageView imageFirst = ViewBindings.findChildViewById(rootView, id);
                    if (imageFirst != null) {
                        id = ResourceIds.post_image_second;
                        ImageView ivVideoCover = ViewBindings.findChildViewById(rootView, id);
                        if (ivVideoCover != null) {
                            id = ResourceIds.post_image_third;
                            ImageView imageThird = ViewBindings.findChildViewById(rootView, id);
                            if (imageThird != null) {
                                id = ResourceIds.post_linear_first;
                                LinearLayout linearFirst = ViewBindings.findChildViewById(rootView, id);
                                if (linearFirst != null) {
                                    id = ResourceIds.post_motion_layout;
                                    MotionLayout motionLayout = ViewBindings.findChildViewById(rootView, id);
                                    if (motionLayout != null) {
                                        id = ResourceIds.post_constraint_content;
                                        ConstraintLayout constraintContent = ViewBindings.findChildViewById(rootView, id);
                                        if (constraintContent != null) {
                                            id = ResourceIds.post_linear_second;
                                            LinearLayout linearSecond = ViewBindings.findChildViewById(rootView, id);
                                            if (linearSecond != null) {
                                                id = ResourceIds.post_linear_third;
                                                LinearLayout linearThird = ViewBindings.findChildViewById(rootView, id);
                                                if (linearThird != null) {
                                                    id = ResourceIds.post_linear_fourth;
                                                    LinearLayout linearFourth = ViewBindings.findChildViewById(rootView, id);
                                                    if (linearFourth != null) {
                                                        id = ResourceIds.post_linear_fifth;
                                                        LinearLayout linearFifth = ViewBindings.findChildViewById(rootView, id);
                                                        if (linearFifth != null) {
                                                            id = ResourceIds.post_linear_sixth;
                                                            LinearLayout linearSixth = ViewBindings.findChildViewById(rootView, id);
                                                            if (linearSixth != null) {
                                                                id = ResourceIds.post_linear_seventh;
                                                                LinearLayout linearSeventh = ViewBindings.findChildViewById(rootView, id);
                                                                if (linearSeventh != null) {
                                                                    id = ResourceIds.post_linear_eighth;
                                                                    LinearLayout linearEighth = ViewBindings.findChildViewById(rootView, id);
                                                                    if (linearEighth != null) {
                                                                        id = ResourceIds.post_image_grid;
                                                                        // The assignment to SocialImageGridRecyclerView is
                                                                        // where a wrongly typed view under post_image_grid
                                                                        // would throw.
                                                                        SocialImageGridRecyclerView rvImages = ViewBindings.findChildViewById(rootView, id);
                                                                        if (rvImages != null) {
                                                                            id = ResourceIds.post_recycler_view;
                                                                            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
                                                                            if (recyclerView != null) {
                                                                                id = ResourceIds.post_text_first;
                                                                                TextView tvContent = ViewBindings.findChildViewById(rootView, id);
                                                                                if (tvContent != null) {
                                                                                    id = ResourceIds.post_text_second;
                                                                                    TextView textSecond = ViewBindings.findChildViewById(rootView, id);
                                                                                    if (textSecond != null) {
                                                                                        id = ResourceIds.post_text_third;
                                                                                        TextView tvLoadMoreComments = ViewBindings.findChildViewById(rootView, id);
                                                                                        if (tvLoadMoreComments != null) {
                                                                                            id = ResourceIds.post_text_fourth;
                                                                                            TextView textFourth = ViewBindings.findChildViewById(rootView, id);
                                                                                            if (textFourth != null) {
                                                                                                id = ResourceIds.post_text_fifth;
                                                                                                TextView textFifth = ViewBindings.findChildViewById(rootView, id);
                                                                                                if (textFifth != null) {
                                                                                                    id = ResourceIds.common_text;
                                                                                                    // The shared common_text ID; the lookup succeeds for
                                                                                                    // whichever TextView in this tree carries that ID.
                                                                                                    TextView textSixth = ViewBindings.findChildViewById(rootView, id);
                                                                                                    if (textSixth != null) {
                                                                                                        id = ResourceIds.post_text_seventh;
                                                                                                        TextView textSeventh = ViewBindings.findChildViewById(rootView, id);
                                                                                                        if (textSeventh != null) {
                                                                                                            id = ResourceIds.post_footer_view;
                                                                                                            View footerView = ViewBindings.findChildViewById(rootView, id);
                                                                                                            if (footerView != null) {
                                                                                                                // rootView is cast to ConstraintLayout only here,
                                                                                                                // after every child is found. A root of another type
                                                                                                                // therefore throws ClassCastException, not the
                                                                                                                // missing-view NullPointerException.
                                                                                                                return new ItemFriendMomentsPostBinding((ConstraintLayout) rootView, frameFirst, frameSecond,
                                                                                                                        avatarView, imageFirst, ivVideoCover, imageThird, linearFirst, motionLayout, constraintContent,
                                                                                                                        linearSecond, linearThird, linearFourth, linearFifth, linearSixth, linearSeventh, linearEighth,
                                                                                                                        rvImages, recyclerView, tvContent, textSecond, tvLoadMoreComments, textFourth, textFifth, textSixth,
                                                                                                                        textSeventh, footerView);
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null. getResourceName turns the integer ID into its
        // package:type/entry name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        // The message reports only the first absent ID, even if later views are missing too.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
