/*
 * Binds the dialog_short_video_subtitle_input layout: an EditText and three TextViews under a
 * LinearLayout root. inflate() builds the tree and forwards its root to bind(), which looks the
 * four views up by id, throws a NullPointerException naming the first missing one, and otherwise
 * casts the root and creates the binding.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * 短视频字幕输入弹窗的 Binding
 */
public final class DialogShortVideoSubtitleInputBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    /**
     * Looked up as EditText, so the view with et_subtitle must be an EditText or subclass,
     * otherwise the assignment in bind() throws ClassCastException.
     */
    @NonNull
    public final EditText subtitleEditText;

    @NonNull
    public final TextView titleView;

    @NonNull
    public final TextView cancelView;

    @NonNull
    public final TextView confirmView;

    public DialogShortVideoSubtitleInputBinding(@NonNull LinearLayout rootView,
            @NonNull EditText subtitleEditText,
            @NonNull TextView titleView,
            @NonNull TextView cancelView,
            @NonNull TextView confirmView) {
        this.rootView = rootView;
        this.subtitleEditText = subtitleEditText;
        this.titleView = titleView;
        this.cancelView = cancelView;
        this.confirmView = confirmView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogShortVideoSubtitleInputBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent and no attachment, so the root comes back detached and without container
        // layout parameters.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogShortVideoSubtitleInputBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false keeps the returned view the new root, so bind() searches the dialog and
        // not the parent.
        View root = inflater.inflate(LayoutIds2.dialog_short_video_subtitle_input, parent, false);
        // Needs a non-null parent when true, or addView throws NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogShortVideoSubtitleInputBinding bind(@NonNull View rootView) {
        // Holds the id being tried; after a break it is the first absent one, for example tv_title
        // when et_subtitle was found but tv_title was not.
        int id;
        // Each missing child view breaks out to the exception below.
        missingId: {
            id = ResourceIds.et_subtitle;
            EditText subtitleEditText = ViewBindings.findChildViewById(rootView, id);
            if (subtitleEditText == null) break missingId;

            id = ResourceIds.tv_title;
            TextView titleView = ViewBindings.findChildViewById(rootView, id);
            if (titleView == null) break missingId;

            id = ResourceIds.tv_message;
            TextView cancelView = ViewBindings.findChildViewById(rootView, id);
            if (cancelView == null) break missingId;

            id = ResourceIds.tv_primary_action;
            TextView confirmView = ViewBindings.findChildViewById(rootView, id);
            if (confirmView == null) break missingId;

            // Runs only once all four views exist; a root that is not a LinearLayout throws
            // ClassCastException at this cast.
            return new DialogShortVideoSubtitleInputBinding((LinearLayout) rootView, subtitleEditText,
                    titleView, cancelView, confirmView);
        }
        throw new NullPointerException("Missing required view with ID: "
                .concat(rootView.getResources().getResourceName(id)));
    }
}
