/*
 * Binds a layout whose root is itself a TextView, so no children are looked up by id. inflate
 * creates the view from item_mine_history_section and bind wraps it, exposing the same TextView
 * under both rootView and titleTextView.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

public final class ItemMineHistorySectionBinding implements ViewBinding {
    @NonNull
    public final TextView rootView;

    /**
     * The same object as rootView, so text set through either field shows in the one view.
     */
    @NonNull
    public final TextView titleTextView;

    public ItemMineHistorySectionBinding(@NonNull TextView rootView,
            @NonNull TextView titleTextView) {
        this.rootView = rootView;
        this.titleTextView = titleTextView;
    }

    @Override
    @NonNull
    public TextView getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemMineHistorySectionBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemMineHistorySectionBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutIds2.item_mine_history_section, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemMineHistorySectionBinding bind(@NonNull View rootView) {
        // A null root fails here with the message rootView, before either cast is attempted.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // The root itself is the title view.
        TextView titleTextView = (TextView) rootView;

        // If the inflated root is not a TextView, the cast before this line throws
        // ClassCastException and no holder is built.
        return new ItemMineHistorySectionBinding((TextView) rootView, titleTextView);
    }
}
