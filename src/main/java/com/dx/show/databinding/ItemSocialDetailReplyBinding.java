/*
 * Holds typed references to every view of a detail-page reply item: avatar and badge, action and
 * reply icons, a LinearLayout body and seven TextViews. inflate builds the tree and hands it to
 * bind, which resolves twelve child ids in field order and constructs the binding only when each
 * is found; otherwise it throws naming the first missing id. It mirrors the comment binding but
 * has no replies list, report text or divider.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dx.show.ui.widgets.AvatarView;

/**
 * 动态详情回复项视图绑定。
 */
public final class ItemSocialDetailReplyBinding implements ViewBinding {
    /**
     * The root is the view given to bind, cast rather than searched for, and getRoot returns this
     * same object.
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
    public final LinearLayout bodyLayout;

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

    /**
     * Stores the references as given with no checks; only bind ensures that none of them is null.
     */
    public ItemSocialDetailReplyBinding(@NonNull ConstraintLayout root,
                                        @NonNull ImageView avatarBadge,
                                        @NonNull AvatarView avatar,
                                        @NonNull ImageView actionIcon,
                                        @NonNull ImageView replyIcon,
                                        @NonNull LinearLayout bodyLayout,
                                        @NonNull TextView nameText,
                                        @NonNull TextView timeText,
                                        @NonNull TextView contentText,
                                        @NonNull TextView likeCountText,
                                        @NonNull TextView replyCountText,
                                        @NonNull TextView moreText,
                                        @NonNull TextView shareText) {
        this.root = root;
        this.avatarBadge = avatarBadge;
        this.avatar = avatar;
        this.actionIcon = actionIcon;
        this.replyIcon = replyIcon;
        this.bodyLayout = bodyLayout;
        this.nameText = nameText;
        this.timeText = timeText;
        this.contentText = contentText;
        this.likeCountText = likeCountText;
        this.replyCountText = replyCountText;
        this.moreText = moreText;
        this.shareText = shareText;
    }

    /**
     * Each lookup is nested under the last success, so a layout lacking the comment item's replies
     * list, report text or divider still binds here as long as these twelve children exist.
     */
    @NonNull
    public static ItemSocialDetailReplyBinding bind(@NonNull View rootView) {
        // id is overwritten before each lookup, so it names the failing view when control falls
        // out; with nameText present and timeText missing, the exception names timeText.
        int id = ResourceIds.avatarBadge;
        ImageView avatarBadge = ViewBindings.findChildViewById(rootView, id);
        if (avatarBadge != null) {
            id = ResourceIds.avatar;
            AvatarView avatar = ViewBindings.findChildViewById(rootView, id);
            if (avatar != null) {
                id = ResourceIds.actionIcon;
                ImageView actionIcon = ViewBindings.findChildViewById(rootView, id);
                if (actionIcon != null) {
                    // replyIcon, bodyLayout and shareText are read from the reply-specific ids
                    // nestedReplyIcon, replyBodyLayout and replyShareText, so those field names do
                    // not match the ids behind them.
                    id = ResourceIds.nestedReplyIcon;
                    ImageView replyIcon = ViewBindings.findChildViewById(rootView, id);
                    if (replyIcon != null) {
                        id = ResourceIds.replyBodyLayout;
                        LinearLayout bodyLayout = ViewBindings.findChildViewById(rootView, id);
                        if (bodyLayout != null) {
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
                                                    id = ResourceIds.replyShareText;
                                                    TextView shareText = ViewBindings.findChildViewById(rootView, id);
                                                    if (shareText != null) {
                                                        // The root is cast rather than looked up, so a root
                                                        // that is not a ConstraintLayout fails here with
                                                        // ClassCastException after all lookups succeed.
                                                        return new ItemSocialDetailReplyBinding((ConstraintLayout) rootView, avatarBadge, avatar, actionIcon, replyIcon, bodyLayout, nameText, timeText, contentText, likeCountText, replyCountText, moreText, shareText);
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
        // getResourceName turns the numeric id into its full resource name for the exception
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static ItemSocialDetailReplyBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflating with no parent means the root's layout attributes have no container to apply
        // to until the view is added somewhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemSocialDetailReplyBinding inflate(@NonNull LayoutInflater inflater,
                                                        @Nullable ViewGroup parent,
                                                        boolean attachToParent) {
        // The parent only supplies layout parameters here; attaching happens through addView
        // below, which needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(LayoutIds2.itemSocialDetailReply, parent, false);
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
