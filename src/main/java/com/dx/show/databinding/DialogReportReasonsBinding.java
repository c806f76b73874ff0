/*
 * Binds the dialog_report_reasons layout, which holds a divider, seven reason TextViews and a
 * cancel TextView under a LinearLayout root. inflate() creates the tree and passes its root to
 * bind(); bind() resolves the nine child views one at a time and throws a NullPointerException
 * naming the first id that is missing. Fields are final and set only in the constructor, so a
 * binding keeps referring to the same views for its lifetime.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * 举报弹窗的 Binding
 */
public final class DialogReportReasonsBinding implements ViewBinding {
    /**
     * All ten fields are non-null when built through bind(). The seven reason fields are filled
     * in the lookup order used there.
     */
    @NonNull
    public final LinearLayout rootView;

    /**
     * Found as a plain View, so bind() accepts any widget type carrying the divider id.
     */
    @NonNull
    public final View dividerView;

    @NonNull
    public final TextView reasonOneView;

    @NonNull
    public final TextView reasonTwoView;

    @NonNull
    public final TextView reasonThreeView;

    @NonNull
    public final TextView reasonFourView;

    @NonNull
    public final TextView reasonFiveView;

    @NonNull
    public final TextView reasonSixView;

    @NonNull
    public final TextView reasonSevenView;
    @NonNull
    public final TextView tvCancel;

    /**
     * Takes the views in the order bind() looks them up; passing them out of order would silently
     * swap fields, since eight of them share the TextView type.
     */
    public DialogReportReasonsBinding(@NonNull LinearLayout rootView,
            @NonNull View dividerView,
            @NonNull TextView reasonOneView,
            @NonNull TextView reasonTwoView,
            @NonNull TextView reasonThreeView,
            @NonNull TextView reasonFourView,
            @NonNull TextView reasonFiveView,
            @NonNull TextView reasonSixView,
            @NonNull TextView reasonSevenView, @NonNull TextView tvCancel) {
        this.rootView = rootView;
        this.dividerView = dividerView;
        this.reasonOneView = reasonOneView;
        this.reasonTwoView = reasonTwoView;
        this.reasonThreeView = reasonThreeView;
        this.reasonFourView = reasonFourView;
        this.reasonFiveView = reasonFiveView;
        this.reasonSixView = reasonSixView;
        this.reasonSevenView = reasonSevenView;
        this.tvCancel = tvCancel;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogReportReasonsBinding inflate(@NonNull LayoutInflater inflater) {
        // Null parent and no attachment: the root is created detached, without layout parameters
        // from a container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogReportReasonsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so the inflated root, not the parent, is what reaches bind().
        View root = inflater.inflate(LayoutIds2.dialog_report_reasons, parent, false);
        // parent must be non-null whenever attachToParent is true, otherwise addView throws
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogReportReasonsBinding bind(@NonNull View rootView) {
        // Reassigned before each of the nine lookups; after a break it is the id that was not
        // found, e.g. tv_reason_four if the four lookups before it succeed.
        int id;
        // Each missing child view breaks out to the exception below.
        missingId: {
            id = ResourceIds.divider;
            View dividerView = ViewBindings.findChildViewById(rootView, id);
            if (dividerView == null) break missingId;

            id = ResourceIds.tv_title;
            TextView reasonOneView = ViewBindings.findChildViewById(rootView, id);
            if (reasonOneView == null) break missingId;

            id = ResourceIds.tv_reason_two;
            TextView reasonTwoView = ViewBindings.findChildViewById(rootView, id);
            if (reasonTwoView == null) break missingId;

            id = ResourceIds.tv_reason_three;
            TextView reasonThreeView = ViewBindings.findChildViewById(rootView, id);
            if (reasonThreeView == null) break missingId;

            id = ResourceIds.tv_reason_four;
            TextView reasonFourView = ViewBindings.findChildViewById(rootView, id);
            if (reasonFourView == null) break missingId;

            id = ResourceIds.tv_reason_five;
            TextView reasonFiveView = ViewBindings.findChildViewById(rootView, id);
            if (reasonFiveView == null) break missingId;

            id = ResourceIds.tv_reason_six;
            TextView reasonSixView = ViewBindings.findChildViewById(rootView, id);
            if (reasonSixView == null) break missingId;

            id = ResourceIds.tv_reason_seven;
            TextView reasonSevenView = ViewBindings.findChildViewById(rootView, id);
            if (reasonSevenView == null) break missingId;

            // Unlike the other ids here, this one comes from com.dx.show.R.id rather than
            // ResourceIds; a missing view is still reported through the same getResourceName path.
            id = com.dx.show.R.id.tv_cancel;
            TextView tvCancel = ViewBindings.findChildViewById(rootView, id);
            if (tvCancel == null) break missingId;

            // The cast throws a ClassCastException if the inflated root is not a LinearLayout. It
            // runs only after all nine lookups succeed.
            return new DialogReportReasonsBinding((LinearLayout) rootView, dividerView, reasonOneView,
                    reasonTwoView, reasonThreeView, reasonFourView, reasonFiveView, reasonSixView,
                    reasonSevenView, tvCancel);
        }
        // getResourceName turns the id into its full package:type/entry name for the message.
        throw new NullPointerException("Missing required view with ID: "
                .concat(rootView.getResources().getResourceName(id)));
    }
}
