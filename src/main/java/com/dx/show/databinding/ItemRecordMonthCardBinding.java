/*
 * Binds a month card item made of a content FrameLayout and an embedded month header. bind finds
 * both children under the FrameLayout root. It then hands the header view to
 * ItemRecordMonthHeaderBinding.bind, so the card holder exposes the header's own views through its
 * header field. inflate produces the root from item_record_month_card and routes it through the
 * same bind.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemRecordMonthCardBinding implements ViewBinding {

    /** item 根容器 */
    @NonNull
    public final FrameLayout rootView;

    /** 内容容器 */
    @NonNull
    public final FrameLayout content;

    /** 月份头布局（通过 ItemRecordMonthHeaderBinding 绑定） */
    @NonNull
    public final ItemRecordMonthHeaderBinding header;

    public ItemRecordMonthCardBinding(
        @NonNull FrameLayout rootView,
        @NonNull FrameLayout content,
        @NonNull ItemRecordMonthHeaderBinding header
    ) {
        this.rootView = rootView;
        this.content = content;
        this.header = header;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemRecordMonthCardBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemRecordMonthCardBinding inflate(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent,
        boolean attachToParent
    ) {
        int layoutId = LayoutIds2.item_record_month_card;
        // Attaching is deferred to addView, so inflate returns the card root and not parent.
        View root = inflater.inflate(layoutId, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemRecordMonthCardBinding bind(@NonNull View root) {
        // content is checked before header, so when both are absent the exception names the
        // content id.
        int contentId = ResourceIds.record_month_content;
        FrameLayout content = ViewBindings.findChildViewById(root, contentId);
        if (content == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(contentId));
        }

        int headerId = ResourceIds.record_month_header;
        // Looked up as a plain View because its exact type is only checked inside the nested bind.
        View header = ViewBindings.findChildViewById(root, headerId);
        if (header == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(headerId));
        }
        // The nested bind casts header to ConstraintLayout and throws if any of its own required
        // children are missing. Either failure aborts this bind as well.
        ItemRecordMonthHeaderBinding headerBinding = ItemRecordMonthHeaderBinding.bind(header);

        return new ItemRecordMonthCardBinding(
            (FrameLayout) root,
            content,
            headerBinding
        );
    }
}
