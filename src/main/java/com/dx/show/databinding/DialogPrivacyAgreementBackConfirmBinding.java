/*
 * Turns the dialog_privacy_agreement_back_confirm layout into a holder of typed view references.
 * Both inflate() overloads build the view tree and hand its root to bind(), which callers can also
 * use directly on a tree inflated elsewhere. bind() looks up four TextView descendants by id,
 * stops at the first absent one, and only then casts the root to LinearLayout, so an instance
 * built by bind() never holds a null field.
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
 * 隐私协议返回确认弹窗的 Binding
 */
public final class DialogPrivacyAgreementBackConfirmBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final TextView titleView;

    @NonNull
    public final TextView messageView;

    @NonNull
    public final TextView confirmView;

    @NonNull
    public final TextView cancelView;

    public DialogPrivacyAgreementBackConfirmBinding(@NonNull LinearLayout rootView,
            @NonNull TextView titleView,
            @NonNull TextView messageView,
            @NonNull TextView confirmView,
            @NonNull TextView cancelView) {
        this.rootView = rootView;
        this.titleView = titleView;
        this.messageView = messageView;
        this.confirmView = confirmView;
        this.cancelView = cancelView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogPrivacyAgreementBackConfirmBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent means the inflated root receives no layout parameters from a container and
        // stays detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogPrivacyAgreementBackConfirmBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false keeps inflate() returning the new root instead of the parent, so bind()
        // always searches the dialog's own tree; attaching is done just below.
        View root = inflater.inflate(LayoutIds2.dialog_privacy_agreement_back_confirm, parent, false);
        // A true flag with a null parent reaches addView on null and throws NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogPrivacyAgreementBackConfirmBinding bind(@NonNull View rootView) {
        // After a break this still holds the id being looked up, e.g. tv_agreement_message when
        // the title was found but the message was not.
        int id;
        // Each missing child view breaks out to the exception below.
        missingId: {
            id = ResourceIds.tv_agreement_title;
            TextView titleView = ViewBindings.findChildViewById(rootView, id);
            if (titleView == null) break missingId;

            id = ResourceIds.tv_agreement_message;
            TextView messageView = ViewBindings.findChildViewById(rootView, id);
            if (messageView == null) break missingId;

            id = ResourceIds.tv_secondary_action;
            TextView confirmView = ViewBindings.findChildViewById(rootView, id);
            if (confirmView == null) break missingId;

            id = ResourceIds.tv_primary_action;
            TextView cancelView = ViewBindings.findChildViewById(rootView, id);
            if (cancelView == null) break missingId;

            // The LinearLayout cast runs only after all four lookups succeed; a root of another
            // type throws ClassCastException here.
            return new DialogPrivacyAgreementBackConfirmBinding((LinearLayout) rootView, titleView,
                    messageView, confirmView, cancelView);
        }
        // getResourceName gives the full package:type/entry name of that id, so the message points
        // at the exact missing view.
        throw new NullPointerException("Missing required view with ID: "
                .concat(rootView.getResources().getResourceName(id)));
    }
}
