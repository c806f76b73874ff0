/*
 * Binds the views of a small input layout whose root is a FrameLayout: an edit field, two icons
 * and a ConstraintLayout toolbar. Both inflate overloads funnel into bind, which finds the four
 * children by id, throws naming the first one absent, and otherwise passes the root twice, as
 * rootFrame and as containerFrame.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentPritaRixQuestionInputBinding implements ViewBinding {
    @NonNull
    public final FrameLayout rootFrame;

    /**
     * When built by bind this is the very object held in rootFrame, so padding, visibility or
     * children changed through either field affect one view.
     */
    @NonNull
    public final FrameLayout containerFrame;

    @NonNull
    public final AppCompatEditText inputText;

    @NonNull
    public final ImageView sendIcon;

    @NonNull
    public final ConstraintLayout toolbarLayout;

    @NonNull
    public final ImageView voiceIcon;

    /**
     * Does not check that rootFrame and containerFrame are the same view; only bind arranges that.
     */
    public FragmentPritaRixQuestionInputBinding(@NonNull FrameLayout rootFrame,
            @NonNull AppCompatEditText inputText, @NonNull ImageView sendIcon,
            @NonNull ImageView voiceIcon, @NonNull ConstraintLayout toolbarLayout,
            @NonNull FrameLayout containerFrame) {
        this.rootFrame = rootFrame;
        this.inputText = inputText;
        this.sendIcon = sendIcon;
        this.voiceIcon = voiceIcon;
        this.toolbarLayout = toolbarLayout;
        this.containerFrame = containerFrame;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootFrame;
    }

    @NonNull
    public static FragmentPritaRixQuestionInputBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentPritaRixQuestionInputBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated without attaching so the view handed to bind is the layout root, not parent;
        // attaching, if requested, happens next and then needs a non-null parent.
        View root = inflater.inflate(LayoutIds2.Y1, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentPritaRixQuestionInputBinding bind(@NonNull View rootView) {
        // Looks up each required child in turn; the id of the first missing one is reported.
        int id;
        // If the edit field and send icon resolve but the voice icon does not, id still holds
        // ResourceIds.n4 at the break, and that resource's name ends up in the exception message.
        missingId: {
            id = ResourceIds.g2;
            AppCompatEditText inputText = ViewBindings.findChildViewById(rootView, id);
            if (inputText == null) {
                break missingId;
            }

            id = ResourceIds.m4;
            ImageView sendIcon = ViewBindings.findChildViewById(rootView, id);
            if (sendIcon == null) {
                break missingId;
            }

            id = ResourceIds.n4;
            ImageView voiceIcon = ViewBindings.findChildViewById(rootView, id);
            if (voiceIcon == null) {
                break missingId;
            }

            id = ResourceIds.H8;
            ConstraintLayout toolbarLayout = ViewBindings.findChildViewById(rootView, id);
            if (toolbarLayout == null) {
                break missingId;
            }

            // The root view itself also serves as the container frame.
            FrameLayout containerFrame = (FrameLayout) rootView;

            // The containerFrame cast just above runs first, so a root that is not a FrameLayout
            // fails there with ClassCastException.
            return new FragmentPritaRixQuestionInputBinding((FrameLayout) rootView, inputText, sendIcon, voiceIcon, toolbarLayout, containerFrame);
        }
        // Reached only through a break; the message uses the name of the last id assigned before
        // it.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
