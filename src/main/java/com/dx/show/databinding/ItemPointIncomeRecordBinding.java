/*
 * Binds one item of the point income record list to its views. inflate builds the view tree from
 * the item layout and hands it to bind. bind looks up each required child by id, stops at the
 * first one that is absent, and wraps the found views in a holder of final fields. Callers then
 * reach the views through those fields, and getRoot returns the ConstraintLayout that was inflated
 * or passed to bind.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * 积分收益记录列表的单条item视图绑定类。
 */
public final class ItemPointIncomeRecordBinding implements ViewBinding {

    /** item 的根容器（ConstraintLayout） */
    @NonNull
    public final ConstraintLayout rootView;

    /**
     * Filled from the view with id point_income_icon, which is the first lookup bind runs.
     */
    @NonNull
    public final ImageView ivRecordIcon;

    /** 与根视图为同一个 ConstraintLayout */
    @NonNull
    public final ConstraintLayout rootContainer;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView timeText;

    @NonNull
    public final TextView amountText;

    /**
     * Holds the TextView that bind finds under point_income_status; the constructor receives it as
     * its statusText parameter.
     */
    @NonNull
    public final TextView tvRecordTaskName;

    @NonNull
    public final TextView descText;

    /**
     * Typed as a plain View because bind looks the divider up without requiring any particular
     * widget class.
     */
    @NonNull
    public final View viewDivider;

    /**
     * Stores the views as given, with no checks; bind is the path that ensures each one was found.
     * bind passes the same ConstraintLayout as both rootView and rootContainer.
     */
    public ItemPointIncomeRecordBinding(
        @NonNull ConstraintLayout rootView,
        @NonNull ImageView icon,
        @NonNull ConstraintLayout rootContainer,
        @NonNull TextView titleText,
        @NonNull TextView timeText,
        @NonNull TextView amountText,
        @NonNull TextView statusText,
        @NonNull TextView descText,
        @NonNull View divider
    ) {
        this.rootView = rootView;
        this.ivRecordIcon = icon;
        this.rootContainer = rootContainer;
        this.titleText = titleText;
        this.timeText = timeText;
        this.amountText = amountText;
        this.tvRecordTaskName = statusText;
        this.descText = descText;
        this.viewDivider = divider;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemPointIncomeRecordBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the inflater builds no layout params from the layout's root element, so
        // the root gets default params when it is later added somewhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemPointIncomeRecordBinding inflate(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent,
        boolean attachToParent
    ) {
        int layoutId = LayoutIds2.item_point_income_record;
        // parent is passed only so the inflater can build matching layout params. attachToRoot
        // stays false so that inflate returns the item root rather than parent, which lets bind
        // cast it.
        View root = inflater.inflate(layoutId, parent, false);
        // attachToParent set to true requires a non-null parent for addView.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemPointIncomeRecordBinding bind(@NonNull View root) {
        int iconId = ResourceIds.point_income_icon;
        ImageView icon = ViewBindings.findChildViewById(root, iconId);
        // Each check throws before the next lookup runs, so the message names the first absent
        // view in the order icon, title, time, amount, status, desc, divider.
        if (icon == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(iconId));
        }

        // The container is not looked up by id: the root itself serves as the container, and the
        // cast throws ClassCastException if root is not a ConstraintLayout.
        ConstraintLayout rootContainer = (ConstraintLayout) root;

        int titleId = ResourceIds.point_income_title;
        TextView title = ViewBindings.findChildViewById(root, titleId);
        if (title == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(titleId));
        }

        int timeId = ResourceIds.point_income_time;
        TextView time = ViewBindings.findChildViewById(root, timeId);
        if (time == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(timeId));
        }

        int amountId = ResourceIds.point_income_amount;
        TextView amount = ViewBindings.findChildViewById(root, amountId);
        if (amount == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(amountId));
        }

        int statusId = ResourceIds.point_income_status;
        TextView status = ViewBindings.findChildViewById(root, statusId);
        if (status == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(statusId));
        }

        int descId = ResourceIds.point_income_desc;
        TextView desc = ViewBindings.findChildViewById(root, descId);
        if (desc == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(descId));
        }

        int dividerId = ResourceIds.point_income_divider;
        View divider = ViewBindings.findChildViewById(root, dividerId);
        if (divider == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(dividerId));
        }

        // The same root is cast again for rootView, so both fields refer to one object.
        return new ItemPointIncomeRecordBinding(
            (ConstraintLayout) root,
            icon,
            rootContainer,
            title,
            time,
            amount,
            status,
            desc,
            divider
        );
    }
}
