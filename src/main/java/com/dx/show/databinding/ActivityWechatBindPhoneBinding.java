/*
 * Binds the phone-binding form's views: a country code picker, phone, code and password inputs, a
 * clear image, containers, a NestedScrollView, and agreement and submit texts. inflate loads
 * LayoutIds2.activityWechatBindPhone and passes the root to bind, which resolves twelve children
 * by id in a fixed order. If all twelve resolve, bind casts the root to LinearLayout and builds
 * the binding. Otherwise the first absent child triggers a NullPointerException naming its
 * resource. Every field is final and set only by the constructor.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.hbb20.CountryCodePicker;

public final class ActivityWechatBindPhoneBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    /**
     * The picker class comes from the com.hbb20 package; the lookup casts to it, so the view under
     * ResourceIds.countryPicker must be of that widget type.
     */
    @NonNull
    public final CountryCodePicker countryPicker;

    @NonNull
    public final View dividerView;

    @NonNull
    public final EditText phoneInput;

    @NonNull
    public final EditText codeInput;

    @NonNull
    public final EditText passwordInput;

    @NonNull
    public final ImageView clearImage;

    @NonNull
    public final FrameLayout frameLayout;

    @NonNull
    public final LinearLayout firstLayout;

    @NonNull
    public final LinearLayout secondLayout;

    /**
     * Looked up as a descendant like every other child, so the inputs found before it are matched
     * anywhere under the root, not only inside this scroll view.
     */
    @NonNull
    public final NestedScrollView scrollView;

    @NonNull
    public final TextView agreementText;

    @NonNull
    public final TextView submitText;

    public ActivityWechatBindPhoneBinding(@NonNull LinearLayout rootView,
            @NonNull CountryCodePicker countryPicker, @NonNull View dividerView,
            @NonNull EditText phoneInput, @NonNull EditText codeInput,
            @NonNull EditText passwordInput, @NonNull ImageView clearImage,
            @NonNull FrameLayout frameLayout, @NonNull LinearLayout firstLayout,
            @NonNull LinearLayout secondLayout, @NonNull NestedScrollView scrollView,
            @NonNull TextView agreementText, @NonNull TextView submitText) {
        this.rootView = rootView;
        this.countryPicker = countryPicker;
        this.dividerView = dividerView;
        this.phoneInput = phoneInput;
        this.codeInput = codeInput;
        this.passwordInput = passwordInput;
        this.clearImage = clearImage;
        this.frameLayout = frameLayout;
        this.firstLayout = firstLayout;
        this.secondLayout = secondLayout;
        this.scrollView = scrollView;
        this.agreementText = agreementText;
        this.submitText = submitText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityWechatBindPhoneBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityWechatBindPhoneBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent is used only for layout params during inflation; attaching is a separate addView
        // call, guarded by attachToParent.
        View root = inflater.inflate(LayoutIds2.activityWechatBindPhone, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityWechatBindPhoneBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first missing view.
        int id;
        // Lookups run in field order, so when several views are absent only the earliest is
        // reported, for example countryPicker ahead of phoneInput.
        missingId: {
            id = ResourceIds.countryPicker;
            CountryCodePicker countryPicker = ViewBindings.findChildViewById(rootView, id);
            if (countryPicker == null) {
                break missingId;
            }

            id = ResourceIds.bindPhoneDividerView;
            View dividerView = ViewBindings.findChildViewById(rootView, id);
            if (dividerView == null) {
                break missingId;
            }

            id = ResourceIds.phoneInput;
            EditText phoneInput = ViewBindings.findChildViewById(rootView, id);
            if (phoneInput == null) {
                break missingId;
            }

            id = ResourceIds.bindPhoneCodeInput;
            EditText codeInput = ViewBindings.findChildViewById(rootView, id);
            if (codeInput == null) {
                break missingId;
            }

            id = ResourceIds.passwordInput;
            EditText passwordInput = ViewBindings.findChildViewById(rootView, id);
            if (passwordInput == null) {
                break missingId;
            }

            id = ResourceIds.clearImage;
            ImageView clearImage = ViewBindings.findChildViewById(rootView, id);
            if (clearImage == null) {
                break missingId;
            }

            // frameContainer here and linearContainer below are ids that other bindings use too.
            // Each bind searches only under the rootView it is given.
            id = ResourceIds.frameContainer;
            FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
            if (frameLayout == null) {
                break missingId;
            }

            id = ResourceIds.linearContainer;
            LinearLayout firstLayout = ViewBindings.findChildViewById(rootView, id);
            if (firstLayout == null) {
                break missingId;
            }

            // secondLayout has its own id, ResourceIds.bindPhoneSecondLayout, while firstLayout
            // reuses linearContainer.
            id = ResourceIds.bindPhoneSecondLayout;
            LinearLayout secondLayout = ViewBindings.findChildViewById(rootView, id);
            if (secondLayout == null) {
                break missingId;
            }

            id = ResourceIds.scrollView;
            NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
            if (scrollView == null) {
                break missingId;
            }

            id = ResourceIds.agreementText;
            TextView agreementText = ViewBindings.findChildViewById(rootView, id);
            if (agreementText == null) {
                break missingId;
            }

            id = ResourceIds.submitText;
            TextView submitText = ViewBindings.findChildViewById(rootView, id);
            if (submitText == null) {
                break missingId;
            }

            // The thirteen arguments map one-to-one, in declaration order, onto the constructor's
            // parameters. Reordering either side would put views in the wrong fields without a
            // compile error wherever the types match.
            return new ActivityWechatBindPhoneBinding((LinearLayout) rootView, countryPicker,
                    dividerView, phoneInput, codeInput, passwordInput, clearImage, frameLayout,
                    firstLayout, secondLayout, scrollView, agreementText, submitText);
        }
        // For example, if every view up to clearImage resolves but frameContainer does not, id is
        // ResourceIds.frameContainer and its resource name ends the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
