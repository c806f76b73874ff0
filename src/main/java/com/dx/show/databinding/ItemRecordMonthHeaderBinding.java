/*
 * Binds the month header row of the record list. bind takes a ConstraintLayout root, requires six
 * children found by id, and stores them with the root in final fields. The class can be used on
 * its own through inflate with item_record_month_header. It is also nested by
 * ItemRecordMonthCardBinding, which passes in the header view it found inside the card, so the
 * same lookups run against that subtree.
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
 * 月份头布局的视图绑定类
 * 包含了头视图中所有子视图的引用
 */
public final class ItemRecordMonthHeaderBinding implements ViewBinding {

    /** 根视图：ConstraintLayout */
    @NonNull
    public final ConstraintLayout rootView;

    /** 月份头容器 */
    @NonNull
    public final ConstraintLayout headerLayout;

    /**
     * Filled from the view with id record_month_month.
     */
    @NonNull
    public final TextView monthText;

    /**
     * Holds the TextView that bind finds under record_month_count; the constructor receives it as
     * countText.
     */
    @NonNull
    public final TextView expenseText;

    /**
     * Holds the TextView that bind finds under record_month_total; the constructor receives it as
     * totalText.
     */
    @NonNull
    public final TextView incomeText;

    @NonNull
    public final TextView dateText;

    /**
     * Typed as View because bind does not require the divider to be any particular widget.
     */
    @NonNull
    public final View divider;

    /**
     * Assigns fields without validation; only bind checks that the views exist. Argument order
     * matters: countText is stored in expenseText and totalText in incomeText.
     */
    public ItemRecordMonthHeaderBinding(
        @NonNull ConstraintLayout rootView,
        @NonNull ConstraintLayout headerLayout,
        @NonNull TextView monthText,
        @NonNull TextView countText,
        @NonNull TextView totalText,
        @NonNull TextView dateText,
        @NonNull View divider
    ) {
        this.rootView = rootView;
        this.headerLayout = headerLayout;
        this.monthText = monthText;
        this.expenseText = countText;
        this.incomeText = totalText;
        this.dateText = dateText;
        this.divider = divider;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemRecordMonthHeaderBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemRecordMonthHeaderBinding inflate(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent,
        boolean attachToParent
    ) {
        int layoutId = LayoutIds2.item_record_month_header;
        // parent only supplies layout params here. Attaching happens in the next step, so root
        // stays the header view itself.
        View root = inflater.inflate(layoutId, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemRecordMonthHeaderBinding bind(@NonNull View root) {
        // Lookups run in the order layout, month, count, total, date, divider. They stop at the
        // first missing id with a NullPointerException whose message names that resource.
        int headerLayoutId = ResourceIds.record_month_header_layout;
        // findChildViewById searches below root and not root itself, so headerLayout is a
        // different view from rootView.
        ConstraintLayout headerLayout = ViewBindings.findChildViewById(root, headerLayoutId);
        if (headerLayout == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(headerLayoutId));
        }

        int monthId = ResourceIds.record_month_month;
        TextView month = ViewBindings.findChildViewById(root, monthId);
        if (month == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(monthId));
        }

        int countId = ResourceIds.record_month_count;
        TextView count = ViewBindings.findChildViewById(root, countId);
        if (count == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(countId));
        }

        int totalId = ResourceIds.record_month_total;
        TextView total = ViewBindings.findChildViewById(root, totalId);
        if (total == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(totalId));
        }

        int dateId = ResourceIds.record_month_date;
        TextView date = ViewBindings.findChildViewById(root, dateId);
        if (date == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(dateId));
        }

        int dividerId = ResourceIds.record_month_divider;
        View divider = ViewBindings.findChildViewById(root, dividerId);
        if (divider == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(dividerId));
        }

        // The root is cast only here, so a root of another type gets through all child lookups and
        // then fails with ClassCastException.
        return new ItemRecordMonthHeaderBinding(
            (ConstraintLayout) root,
            headerLayout,
            month,
            count,
            total,
            date,
            divider
        );
    }
}
