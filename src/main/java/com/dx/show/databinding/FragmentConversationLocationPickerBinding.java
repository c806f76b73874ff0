/*
 * Gives typed access to the views of the conversation location picker layout. inflate builds the
 * tree from LayoutIds.fragmentConversationLocationPicker and passes the root to bind. bind finds
 * eight descendants by resource id and constructs the binding only when all are present. Otherwise
 * it throws with the name of the first absent id.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Final class with final fields, so each binding refers to one fixed set of views.
 */
public final class FragmentConversationLocationPickerBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;
    @NonNull
    public final FrameLayout mainContainer;
    @NonNull
    public final FrameLayout overlayContainer;
    @NonNull
    public final LinearLayout actionRow;
    @NonNull
    public final FrameLayout titleRow;
    @NonNull
    public final TextView pickerTitle;
    @NonNull
    public final TextView addressText;
    @NonNull
    public final TextView cancelButton;
    @NonNull
    public final TextView actionText;

    /**
     * Stores the views unchecked; their presence is guaranteed only when the binding is produced
     * by bind.
     */
    public FragmentConversationLocationPickerBinding(@NonNull ConstraintLayout rootView, @NonNull FrameLayout mainContainer,
                                                     @NonNull FrameLayout overlayContainer, @NonNull LinearLayout actionRow, @NonNull FrameLayout titleRow,
                                                     @NonNull TextView pickerTitle, @NonNull TextView addressText, @NonNull TextView cancelButton,
                                                     @NonNull TextView actionText) {
        this.rootView = rootView;
        this.mainContainer = mainContainer;
        this.overlayContainer = overlayContainer;
        this.actionRow = actionRow;
        this.titleRow = titleRow;
        this.pickerTitle = pickerTitle;
        this.addressText = addressText;
        this.cancelButton = cancelButton;
        this.actionText = actionText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static FragmentConversationLocationPickerBinding inflate(@NonNull LayoutInflater inflater) {
        // A null parent means the root is inflated without layout parameters from a container.
        return inflate(inflater, (ViewGroup) null, false);
    }

    /**
     * Inflates with attachToRoot false so the returned view is the layout's root, then adds it to
     * parent only if attachToParent is true. parent must be non-null in that case, because addView
     * is called on it before bind.
     */
    @NonNull
    public static FragmentConversationLocationPickerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutIds.fragmentConversationLocationPicker, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Lookups are nested in a fixed order, with id updated before each, so the first failure
     * leaves id on the missing view and skips the rest. For example, if titleRow is absent,
     * mainContainer, overlayContainer and actionRow are found, and the exception names
     * ResourceIds.titleRow.
     */
    @NonNull
    public static FragmentConversationLocationPickerBinding bind(@NonNull View rootView) {
        int id = ResourceIds.mainContainer;
        FrameLayout mainContainer = ViewBindings.findChildViewById(rootView, id);
        if (mainContainer != null) {
            id = ResourceIds.overlayContainer;
            FrameLayout overlayContainer = ViewBindings.findChildViewById(rootView, id);
            if (overlayContainer != null) {
                id = ResourceIds.actionRow;
                LinearLayout actionRow = ViewBindings.findChildViewById(rootView, id);
                if (actionRow != null) {
                    id = ResourceIds.titleRow;
                    FrameLayout titleRow = ViewBindings.findChildViewById(rootView, id);
                    if (titleRow != null) {
                        id = ResourceIds.pickerTitle;
                        TextView pickerTitle = ViewBindings.findChildViewById(rootView, id);
                        if (pickerTitle != null) {
                            id = ResourceIds.addressText;
                            TextView addressText = ViewBindings.findChildViewById(rootView, id);
                            if (addressText != null) {
                                id = ResourceIds.cancelButton;
                                TextView cancelButton = ViewBindings.findChildViewById(rootView, id);
                                if (cancelButton != null) {
                                    id = ResourceIds.actionText;
                                    TextView actionText = ViewBindings.findChildViewById(rootView, id);
                                    if (actionText != null) {
                                        // Runs only after all eight lookups succeed. The root must
                                        // be a ConstraintLayout or the cast throws
                                        // ClassCastException.
                                        return new FragmentConversationLocationPickerBinding((ConstraintLayout) rootView, mainContainer,
                                                overlayContainer, actionRow, titleRow, pickerTitle, addressText, cancelButton,
                                                actionText);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Only reached after a null lookup. The resource name turns the stored numeric id into
        // readable text for the exception.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
