/*
 * Binds the user-question message layout, whose ConstraintLayout root holds one required TextView;
 * inflate builds the tree and delegates to bind, which throws instead of returning a binding with
 * a null field.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * 智能问答消息气泡-用户提问视图绑定。
 */
public final class ItemPritaRixMessageUserBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout root;

    @NonNull
    public final TextView messageText;

    public ItemPritaRixMessageUserBinding(@NonNull ConstraintLayout root,
                                             @NonNull TextView messageText) {
        this.root = root;
        this.messageText = messageText;
    }

    @NonNull
    public static ItemPritaRixMessageUserBinding bind(@NonNull View rootView) {
        // With only one required view, the failure path sits inside the null check and always
        // reports the resource name of messageText.
        int id = ResourceIds.messageText;
        TextView messageText = ViewBindings.findChildViewById(rootView, id);
        if (messageText == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        // The root is cast rather than searched for, so a root of any other class fails here with
        // ClassCastException.
        return new ItemPritaRixMessageUserBinding((ConstraintLayout) rootView, messageText);
    }

    @NonNull
    public static ItemPritaRixMessageUserBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemPritaRixMessageUserBinding inflate(@NonNull LayoutInflater inflater,
                                                             @Nullable ViewGroup parent,
                                                             boolean attachToParent) {
        // Inflating against parent without attaching lets the parent's layout parameters apply;
        // the root joins the parent only through addView, so parent must not be null when
        // attachToParent is true.
        View root = inflater.inflate(LayoutIds2.itemPritaRixMessageUser, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }
}
