/*
 * Binds a layout whose root is itself an AvatarView, so there are no children to look up. bind
 * only checks for null and casts, and both public fields end up referring to that one view.
 * inflate builds the view from item_selected_friend_avatar and passes it to bind.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.dx.show.ui.widgets.AvatarView;

/**
 * 已选中朋友列表中头像展示用的视图绑定类。
 * 根视图类型为 AvatarView。
 */
public final class ItemSelectedFriendAvatarBinding implements ViewBinding {

    /** 该布局的根视图，类型为 AvatarView。 */
    @NonNull
    public final AvatarView rootView;

    /** 与根视图为同一个 AvatarView。 */
    @NonNull
    public final AvatarView avatar;

    public ItemSelectedFriendAvatarBinding(
        @NonNull AvatarView rootView,
        @NonNull AvatarView avatar
    ) {
        this.rootView = rootView;
        this.avatar = avatar;
    }

    @Override
    @NonNull
    public AvatarView getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemSelectedFriendAvatarBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemSelectedFriendAvatarBinding inflate(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent,
        boolean attachToParent
    ) {
        int layoutId = LayoutIds2.item_selected_friend_avatar;
        // Inflating without attaching keeps the returned view the AvatarView itself, which bind
        // requires.
        View root = inflater.inflate(layoutId, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemSelectedFriendAvatarBinding bind(@NonNull View root) {
        // The @NonNull annotation is not enforced at run time, so this explicit check makes a null
        // root fail with the message rootView.
        if (root == null) {
            throw new NullPointerException("rootView");
        }
        // Any root that is not an AvatarView throws ClassCastException here.
        AvatarView avatarView = (AvatarView) root;
        return new ItemSelectedFriendAvatarBinding(avatarView, avatarView);
    }
}
