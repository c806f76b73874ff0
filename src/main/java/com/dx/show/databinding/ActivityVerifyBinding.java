/*
 * Binds the verification layout's code input, containers and three text views to typed fields.
 * inflate loads LayoutIds2.activityVerify and hands the root to bind. bind looks up each child id
 * in order, stopping at the first absent one and throwing with its resource name. contentLayout is
 * the root itself rather than a child. Callers get either a fully populated binding or an
 * exception, never a partial one.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ActivityVerifyBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final EditText codeInput;

    @NonNull
    public final FrameLayout frameLayout;

    @NonNull
    public final LinearLayout firstLayout;

    @NonNull
    public final LinearLayout secondLayout;

    /**
     * Same object as rootView, assigned from the cast root in bind.
     */
    @NonNull
    public final ConstraintLayout contentLayout;

    /**
     * Filled from the view with id ResourceIds.labelText, while messageText comes from
     * ResourceIds.messageText; DialogAppConfirmBinding looks up these same two ids.
     */
    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView messageText;

    @NonNull
    public final TextView actionText;

    public ActivityVerifyBinding(@NonNull ConstraintLayout rootView, @NonNull EditText codeInput,
            @NonNull FrameLayout frameLayout, @NonNull LinearLayout firstLayout,
            @NonNull LinearLayout secondLayout, @NonNull ConstraintLayout contentLayout,
            @NonNull TextView titleText, @NonNull TextView messageText,
            @NonNull TextView actionText) {
        this.rootView = rootView;
        this.codeInput = codeInput;
        this.frameLayout = frameLayout;
        this.firstLayout = firstLayout;
        this.secondLayout = secondLayout;
        this.contentLayout = contentLayout;
        this.titleText = titleText;
        this.messageText = messageText;
        this.actionText = actionText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityVerifyBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityVerifyBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates detached; when attachToParent is true the root is added to parent afterward, so
        // parent must then be non-null.
        View root = inflater.inflate(LayoutIds2.activityVerify, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityVerifyBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first missing view.
        int id;
        missingId: {
            id = ResourceIds.verifyCodeInput;
            EditText codeInput = ViewBindings.findChildViewById(rootView, id);
            if (codeInput == null) {
                break missingId;
            }

            // Uses ResourceIds.frameContainer, the same id other bindings here use. The search is
            // limited to the hierarchy under this rootView.
            id = ResourceIds.frameContainer;
            FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
            if (frameLayout == null) {
                break missingId;
            }

            id = ResourceIds.verifyFirstLayout;
            LinearLayout firstLayout = ViewBindings.findChildViewById(rootView, id);
            if (firstLayout == null) {
                break missingId;
            }

            id = ResourceIds.verifySecondLayout;
            LinearLayout secondLayout = ViewBindings.findChildViewById(rootView, id);
            if (secondLayout == null) {
                break missingId;
            }

            // Sits mid-sequence without touching id. If the root is not a ConstraintLayout, this
            // cast throws ClassCastException, which can only happen once the four lookups before
            // it have succeeded.
            ConstraintLayout contentLayout = (ConstraintLayout) rootView;

            id = ResourceIds.labelText;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = ResourceIds.messageText;
            TextView messageText = ViewBindings.findChildViewById(rootView, id);
            if (messageText == null) {
                break missingId;
            }

            // Last lookup; once it passes, every required view is non-null and the binding can be
            // built.
            id = ResourceIds.verifyActionText;
            TextView actionText = ViewBindings.findChildViewById(rootView, id);
            if (actionText == null) {
                break missingId;
            }

            return new ActivityVerifyBinding((ConstraintLayout) rootView, codeInput, frameLayout,
                    firstLayout, secondLayout, contentLayout, titleText, messageText, actionText);
        }
        // Only a break reaches this line, with id holding the first failing lookup's id. For
        // example, it is verifySecondLayout when the code input, frame and first layout exist but
        // the second layout does not.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
