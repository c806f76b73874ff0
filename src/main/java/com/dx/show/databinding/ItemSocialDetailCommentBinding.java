/*
 * Holds typed references to every view of a detail-page comment item: the avatar and its badge,
 * the action and reply icons, the body container, a nested RecyclerView for replies, eight
 * TextViews and a divider. inflate creates the tree and passes it to bind, which resolves fifteen
 * child ids in a fixed order and builds the binding only when all are present. The first missing
 * id ends the search with an exception naming it. Fields are final and set once in the
 * constructor, so a binding stays tied to one view tree.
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

/**
 * 动态详情评论项视图绑定。
 */
public final class ItemSocialDetailCommentBinding implements ViewBinding {
    /**
     * The root is the view passed to bind, cast rather than searched for, and is the same object
     * getRoot returns.
     */
    @NonNull
    public final ConstraintLayout root;

    @NonNull
    public final ImageView avatarBadge;

    @NonNull
    public final AvatarView avatar;

    @NonNull
    public final ImageView actionIcon;

    @NonNull
    public final ImageView replyIcon;

    @NonNull
    public final ConstraintLayout bodyLayout;

    /**
     * A RecyclerView nested inside each comment row; this binding only exposes it and sets no
     * adapter or layout manager.
     */
    @NonNull
    public final RecyclerView repliesList;

    @NonNull
    public final TextView nameText;

    @NonNull
    public final TextView timeText;

    @NonNull
    public final TextView contentText;

    @NonNull
    public final TextView likeCountText;

    @NonNull
    public final TextView replyCountText;

    @NonNull
    public final TextView moreText;

    @NonNull
    public final TextView shareText;

    @NonNull
    public final TextView reportText;

    /**
     * Typed as plain View, so a view of any class carrying the divider id satisfies the lookup.
     */
    @NonNull
    public final View divider;

    public ItemSocialDetailCommentBinding(@NonNull ConstraintLayout root,
                                          @NonNull ImageView avatarBadge,
                                          @NonNull AvatarView avatar,
                                          @NonNull ImageView actionIcon,
                                          @NonNull ImageView replyIcon,
                                          @NonNull ConstraintLayout bodyLayout,
                                          @NonNull RecyclerView repliesList,
                                          @NonNull TextView nameText,
                                          @NonNull TextView timeText,
                                          @NonNull TextView contentText,
                                          @NonNull TextView likeCountText,
                                          @NonNull TextView replyCountText,
                                          @NonNull TextView moreText,
                                          @NonNull TextView shareText,
                                          @NonNull TextView reportText,
                                          @NonNull View divider) {
        this.root = root;
        this.avatarBadge = avatarBadge;
        this.avatar = avatar;
        this.actionIcon = actionIcon;
        this.replyIcon = replyIcon;
        this.bodyLayout = bodyLayout;
        this.repliesList = repliesList;
        this.nameText = nameText;
        this.timeText = timeText;
        this.contentText = contentText;
        this.likeCountText = likeCountText;
        this.replyCountText = replyCountText;
        this.moreText = moreText;
        this.shareText = shareText;
        this.reportText = reportText;
        this.divider = divider;
    }

    /**
     * Each lookup is nested inside the previous success, so the checks run in field order and stop
     * at the first null; the single fall-through after the nest is reached by every failure.
     */
    @NonNull
    public static ItemSocialDetailCommentBinding bind(@NonNull View rootView) {
        // id is overwritten before each lookup, so on leaving the nest it names the view that just
        // failed; with everything through contentText present and likeCountText missing, the
        // exception names likeCountText.
        int id = ResourceIds.avatarBadge;
        ImageView avatarBadge = ViewBindings.findChildViewById(rootView, id);
        if (avatarBadge != null) {
            id = ResourceIds.avatar;
            AvatarView avatar = ViewBindings.findChildViewById(rootView, id);
            if (avatar != null) {
                id = ResourceIds.actionIcon;
                ImageView actionIcon = ViewBindings.findChildViewById(rootView, id);
                if (actionIcon != null) {
                    // The reply icon and body come from the comment-specific ids commentReplyIcon
                    // and commentBodyLayout, while avatarBadge, avatar, actionIcon and the text
                    // ids are the same constants the reply binding uses.
                    id = ResourceIds.commentReplyIcon;
                    ImageView replyIcon = ViewBindings.findChildViewById(rootView, id);
                    if (replyIcon != null) {
                        id = ResourceIds.commentBodyLayout;
                        ConstraintLayout bodyLayout = ViewBindings.findChildViewById(rootView, id);
                        if (bodyLayout != null) {
                            id = ResourceIds.repliesList;
                            RecyclerView repliesList = ViewBindings.findChildViewById(rootView, id);
                            if (repliesList != null) {
                                id = ResourceIds.nameText;
                                TextView nameText = ViewBindings.findChildViewById(rootView, id);
                                if (nameText != null) {
                                    id = ResourceIds.timeText;
                                    TextView timeText = ViewBindings.findChildViewById(rootView, id);
                                    if (timeText != null) {
                                        id = ResourceIds.contentText;
                                        TextView contentText = ViewBindings.findChildViewById(rootView, id);
                                        if (contentText != null) {
                                            id = ResourceIds.likeCountText;
                                            TextView likeCountText = ViewBindings.findChildViewById(rootView, id);
                                            if (likeCountText != null) {
                                                id = ResourceIds.replyCountText;
                                                TextView replyCountText = ViewBindings.findChildViewById(rootView, id);
                                                if (replyCountText != null) {
                                                    id = ResourceIds.moreText;
                                                    TextView moreText = ViewBindings.findChildViewById(rootView, id);
                                                    if (moreText != null) {
                                                        id = ResourceIds.shareText;
                                                        TextView shareText = ViewBindings.findChildViewById(rootView, id);
                                                        if (shareText != null) {
                                                            id = ResourceIds.reportText;
                                                            TextView reportText = ViewBindings.findChildViewById(rootView, id);
                                                            if (reportText != null) {
                                                                id = ResourceIds.divider;
                                                                View divider = ViewBindings.findChildViewById(rootView, id);
                                                                if (divider != null) {
                                                                    // The root is cast rather than looked up, so a root
                                                                    // of another class fails here with
                                                                    // ClassCastException even after all fifteen lookups
                                                                    // succeed.
                                                                    return new ItemSocialDetailCommentBinding((ConstraintLayout) rootView, avatarBadge, avatar, actionIcon, replyIcon, bodyLayout, repliesList, nameText, timeText, contentText, likeCountText, replyCountText, moreText, shareText, reportText, divider);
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
        // getResourceName turns the numeric id into its full resource name so the message
        // identifies the missing view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static ItemSocialDetailCommentBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflating with no parent means the root's own layout attributes get no container to
        // apply to until something adds the view.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemSocialDetailCommentBinding inflate(@NonNull LayoutInflater inflater,
                                                          @Nullable ViewGroup parent,
                                                          boolean attachToParent) {
        // The parent supplies layout parameters without attaching; attaching happens through
        // addView below, so parent must not be null when attachToParent is true.
        View root = inflater.inflate(LayoutIds2.itemSocialDetailComment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        // Returns the ConstraintLayout itself, narrowing the ViewBinding return type so callers
        // need no cast.
        return root;
    }
}
