/*
 * Binds the payment-success layout's views to typed final fields, so callers can reach them
 * without repeated lookups. The static inflate overloads inflate
 * LayoutIds2.activityPaymentSuccess, optionally attach it to a parent, and pass the root to bind.
 * bind looks up each required child by its ResourceIds id in a fixed order. It builds the instance
 * only when every lookup succeeds; otherwise it stops at the first missing view and throws with
 * that view's resource name. The constructor sets the fields once, so one instance stays tied to
 * one inflated hierarchy.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ActivityPaymentSuccessBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final ImageView firstImage;

    @NonNull
    public final ImageView secondImage;

    /**
     * Filled from the view with id ResourceIds.paymentFirstLayout, which reaches the constructor
     * as the firstLayout parameter.
     */
    @NonNull
    public final LinearLayout layoutHeader;

    /**
     * Filled from the ResourceIds.frameContainer view, which reaches the constructor as the
     * frameContainer parameter.
     */
    @NonNull
    public final FrameLayout layoutBack;

    @NonNull
    public final LinearLayout secondLayout;

    @NonNull
    public final LinearLayout thirdLayout;

    @NonNull
    public final ConstraintLayout contentLayout;

    @NonNull
    public final TextView titleText;

    /**
     * tvPaymentTip, tvOrderDetail and tvSecondaryAction get the views bound under
     * paymentSubtitleText, paymentAmountText and paymentDetailText, through the constructor's
     * subtitleText, amountText and detailText parameters.
     */
    @NonNull
    public final TextView tvPaymentTip;

    @NonNull
    public final TextView tvOrderDetail;

    @NonNull
    public final TextView tvSecondaryAction;

    /**
     * Parameters are stored by position, so views passed in another order would silently swap
     * fields wherever the types match; bind passes them in declaration order.
     */
    public ActivityPaymentSuccessBinding(@NonNull ConstraintLayout rootView,
            @NonNull ImageView firstImage, @NonNull ImageView secondImage,
            @NonNull LinearLayout firstLayout, @NonNull FrameLayout frameContainer,
            @NonNull LinearLayout secondLayout, @NonNull LinearLayout thirdLayout,
            @NonNull ConstraintLayout contentLayout, @NonNull TextView titleText,
            @NonNull TextView subtitleText, @NonNull TextView amountText,
            @NonNull TextView detailText) {
        this.rootView = rootView;
        this.firstImage = firstImage;
        this.secondImage = secondImage;
        this.layoutHeader = firstLayout;
        this.layoutBack = frameContainer;
        this.secondLayout = secondLayout;
        this.thirdLayout = thirdLayout;
        this.contentLayout = contentLayout;
        this.titleText = titleText;
        this.tvPaymentTip = subtitleText;
        this.tvOrderDetail = amountText;
        this.tvSecondaryAction = detailText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates without a parent, so the root gets no parent layout params and is not attached
     * anywhere.
     */
    @NonNull
    public static ActivityPaymentSuccessBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityPaymentSuccessBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false makes the inflater use parent only for layout params and return the layout
        // root itself; attaching happens on the next lines. When attachToParent is true, parent
        // must be non-null because addView is called on it.
        View root = inflater.inflate(LayoutIds2.activityPaymentSuccess, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * The root must be a ConstraintLayout because it is cast at construction; a root of another
     * type throws ClassCastException, but only after every lookup has passed.
     */
    @NonNull
    public static ActivityPaymentSuccessBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first missing view.
        int id;
        // Each step stores the id before searching, so after a break id still holds the id that
        // failed. For example, if paymentFirstImage resolves but paymentSecondImage does not,
        // control leaves at the second check and the message names paymentSecondImage's resource.
        missingId: {
            id = ResourceIds.paymentFirstImage;
            ImageView firstImage = ViewBindings.findChildViewById(rootView, id);
            if (firstImage == null) {
                break missingId;
            }

            id = ResourceIds.paymentSecondImage;
            ImageView secondImage = ViewBindings.findChildViewById(rootView, id);
            if (secondImage == null) {
                break missingId;
            }

            id = ResourceIds.paymentFirstLayout;
            LinearLayout firstLayout = ViewBindings.findChildViewById(rootView, id);
            if (firstLayout == null) {
                break missingId;
            }

            id = ResourceIds.frameContainer;
            FrameLayout frameContainer = ViewBindings.findChildViewById(rootView, id);
            if (frameContainer == null) {
                break missingId;
            }

            id = ResourceIds.linearContainer;
            LinearLayout secondLayout = ViewBindings.findChildViewById(rootView, id);
            if (secondLayout == null) {
                break missingId;
            }

            id = ResourceIds.paymentThirdLayout;
            LinearLayout thirdLayout = ViewBindings.findChildViewById(rootView, id);
            if (thirdLayout == null) {
                break missingId;
            }

            id = ResourceIds.paymentContentLayout;
            ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }

            id = ResourceIds.paymentTitleText;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = ResourceIds.paymentSubtitleText;
            TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            id = ResourceIds.paymentAmountText;
            TextView amountText = ViewBindings.findChildViewById(rootView, id);
            if (amountText == null) {
                break missingId;
            }

            id = ResourceIds.paymentDetailText;
            TextView detailText = ViewBindings.findChildViewById(rootView, id);
            if (detailText == null) {
                break missingId;
            }

            return new ActivityPaymentSuccessBinding((ConstraintLayout) rootView, firstImage,
                    secondImage, firstLayout, frameContainer, secondLayout, thirdLayout,
                    contentLayout, titleText, subtitleText, amountText, detailText);
        }
        // Turns the numeric id into its package:type/entry name so the exception text identifies
        // the layout element; only a break reaches this line.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
