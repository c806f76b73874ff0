/*
 * Turns the assistant-reply message layout into a typed holder. inflate builds the view tree and
 * hands it to bind, which looks up the message container and the shimmer text by id and stores
 * them with the root in final fields. bind either returns a binding with every field set or
 * throws, so callers never get a partly filled binding.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dx.show.ui.widgets.PritaRixShimmerTextView;

/**
 * 智能问答消息气泡-AI回复视图绑定。
 */
public final class ItemPritaRixMessageAssistantBinding implements ViewBinding {
    @NonNull
    public final LinearLayout root;

    @NonNull
    public final LinearLayout layout;

    @NonNull
    public final PritaRixShimmerTextView shimmerText;

    public ItemPritaRixMessageAssistantBinding(@NonNull LinearLayout root,
                                                  @NonNull LinearLayout layout,
                                                  @NonNull PritaRixShimmerTextView shimmerText) {
        this.root = root;
        this.layout = layout;
        this.shimmerText = shimmerText;
    }

    @NonNull
    public static ItemPritaRixMessageAssistantBinding bind(@NonNull View rootView) {
        // id is reused for each lookup, so when a view is missing it still holds the id of the
        // first one not found; with messageLayout present but shimmerText absent, the exception
        // names shimmerText.
        int id = ResourceIds.messageLayout;
        LinearLayout layout = ViewBindings.findChildViewById(rootView, id);
        if (layout != null) {
            id = ResourceIds.shimmerText;
            PritaRixShimmerTextView shimmerText = ViewBindings.findChildViewById(rootView, id);
            if (shimmerText != null) {
                // The root is cast, not looked up, so a root that is not a LinearLayout fails here
                // with ClassCastException.
                return new ItemPritaRixMessageAssistantBinding((LinearLayout) rootView, layout, shimmerText);
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static ItemPritaRixMessageAssistantBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemPritaRixMessageAssistantBinding inflate(@NonNull LayoutInflater inflater,
                                                                  @Nullable ViewGroup parent,
                                                                  boolean attachToParent) {
        // The parent only supplies layout parameters here and the view is attached by hand below,
        // so parent must not be null when attachToParent is true.
        View root = inflater.inflate(LayoutIds2.itemPritaRixMessageAssistant, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }
}
