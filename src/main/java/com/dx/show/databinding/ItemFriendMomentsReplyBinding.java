/*
 * Binds the friend-moments reply item layout, exposing its root LinearLayout and eight required
 * child views as final fields. inflate creates the view tree and hands it to bind; bind can also
 * be called on a root that is already inflated. bind looks up each child by ID in a fixed order
 * and throws a NullPointerException naming the first ID it cannot find, so an instance exists only
 * when every field is resolved.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemFriendMomentsReplyBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final LinearLayout linearFirst;

    /**
     * Bound from reply_recycler_view.
     */
    @NonNull
    public final RecyclerView rvReplyMedia;

    @NonNull
    public final TextView tvSenderName;

    @NonNull
    public final TextView tvReplyTo;

    @NonNull
    public final TextView tvTargetName;

    @NonNull
    public final TextView tvReplyContent;

    /**
     * Declared as a TextView and bound from reply_text_fifth, so any click handling is set on a
     * TextView rather than a Button.
     */
    @NonNull
    public final TextView btnReply;

    @NonNull
    public final TextView textSixth;

    /**
     * Assigns the views as given with no checks; bind is what guarantees they are non-null.
     */
    public ItemFriendMomentsReplyBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout linearFirst,
            @NonNull RecyclerView rvReplyMedia, @NonNull TextView tvSenderName,
            @NonNull TextView tvReplyTo, @NonNull TextView tvTargetName, @NonNull TextView tvReplyContent,
            @NonNull TextView btnReply, @NonNull TextView textSixth) {
        this.rootView = rootView;
        this.linearFirst = linearFirst;
        this.rvReplyMedia = rvReplyMedia;
        this.tvSenderName = tvSenderName;
        this.tvReplyTo = tvReplyTo;
        this.tvTargetName = tvTargetName;
        this.tvReplyContent = tvReplyContent;
        this.btnReply = btnReply;
        this.textSixth = textSixth;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemFriendMomentsReplyBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemFriendMomentsReplyBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent is used only to build layout params for the root. Attaching, when requested, goes
        // through addView, which needs a non-null parent.
        View root = inflater.inflate(LayoutIds2.item_friend_moments_reply, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemFriendMomentsReplyBinding bind(@NonNull View rootView) {
        int id = ResourceIds.reply_linear_first;
        LinearLayout linearFirst = ViewBindings.findChildViewById(rootView, id);
        if (linearFirst != null) {
            id = ResourceIds.reply_recycler_view;
            RecyclerView rvReplyMedia = ViewBindings.findChildViewById(rootView, id);
            if (rvReplyMedia != null) {
                id = ResourceIds.reply_text_first;
                TextView tvSenderName = ViewBindings.findChildViewById(rootView, id);
                if (tvSenderName != null) {
                    id = ResourceIds.reply_text_second;
                    TextView tvReplyTo = ViewBindings.findChildViewById(rootView, id);
                    if (tvReplyTo != null) {
                        id = ResourceIds.reply_text_third;
                        TextView tvTargetName = ViewBindings.findChildViewById(rootView, id);
                        if (tvTargetName != null) {
                            id = ResourceIds.reply_text_fourth;
                            TextView tvReplyContent = ViewBindings.findChildViewById(rootView, id);
                            if (tvReplyContent != null) {
                                id = ResourceIds.reply_text_fifth;
                                TextView btnReply = ViewBindings.findChildViewById(rootView, id);
                                if (btnReply != null) {
                                    id = ResourceIds.reply_text_sixth;
                                    TextView textSixth = ViewBindings.findChildViewById(rootView, id);
                                    if (textSixth != null) {
                                        // The cast to LinearLayout happens after all eight
                                        // children are found; a root of another type throws
                                        // ClassCastException here.
                                        return new ItemFriendMomentsReplyBinding((LinearLayout) rootView, linearFirst, rvReplyMedia, tvSenderName, tvReplyTo, tvTargetName, tvReplyContent, btnReply, textSixth);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Only the first missing ID is reported, turned into its resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
