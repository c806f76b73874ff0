/*
 * Gives typed access to the views of a layout whose root is a MotionLayout: a search field, two
 * icons, content and empty frames, a second MotionLayout, a RecyclerView, a NestedScrollView, a
 * side bar, a letter hint and a divider. inflate creates the tree and hands it to bind, which
 * looks up eleven children by id in a fixed order. It throws an exception naming the first one not
 * found, or else casts the root and stores everything in final fields. Callers then read the
 * public fields directly and use getRoot for the outermost view.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dx.show.ui.widgets.SideBarView;

public final class FragmentShowContactsBinding implements ViewBinding {
    /**
     * The root is itself a MotionLayout; sideMotionLayout is a separate MotionLayout found among
     * its descendants, and the two are distinct objects.
     */
    @NonNull
    public final MotionLayout rootLayout;

    @NonNull
    public final View divider;

    @NonNull
    public final FrameLayout emptyFrame;

    @NonNull
    public final ImageView iconEnd;

    @NonNull
    public final ImageView iconStart;

    @NonNull
    public final RecyclerView contactsList;

    @NonNull
    public final FrameLayout contentFrame;

    @NonNull
    public final TextView letterHint;

    @NonNull
    public final AppCompatEditText searchInput;

    @NonNull
    public final NestedScrollView scrollContainer;

    /**
     * A custom view class; bind accepts the view with this id only if it is a SideBarView, and any
     * other class fails the cast on assignment.
     */
    @NonNull
    public final SideBarView sideBar;

    @NonNull
    public final MotionLayout sideMotionLayout;

    /**
     * Arguments follow bind's lookup order, which differs from the field declaration order; keep
     * the signature and bind's call in step when adding a view.
     */
    public FragmentShowContactsBinding(@NonNull MotionLayout rootLayout, @NonNull AppCompatEditText searchInput,
            @NonNull ImageView iconStart, @NonNull ImageView iconEnd, @NonNull FrameLayout contentFrame,
            @NonNull FrameLayout emptyFrame, @NonNull MotionLayout sideMotionLayout,
            @NonNull RecyclerView contactsList, @NonNull NestedScrollView scrollContainer,
            @NonNull SideBarView sideBar, @NonNull TextView letterHint, @NonNull View divider) {
        this.rootLayout = rootLayout;
        this.searchInput = searchInput;
        this.iconStart = iconStart;
        this.iconEnd = iconEnd;
        this.contentFrame = contentFrame;
        this.emptyFrame = emptyFrame;
        this.sideMotionLayout = sideMotionLayout;
        this.contactsList = contactsList;
        this.scrollContainer = scrollContainer;
        this.sideBar = sideBar;
        this.letterHint = letterHint;
        this.divider = divider;
    }

    /**
     * Returns the MotionLayout root, so callers can drive its transitions without a cast.
     */
    @Override
    @NonNull
    public MotionLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static FragmentShowContactsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentShowContactsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Parent supplies LayoutParams for the root, but attachToRoot false keeps the returned
        // view the layout root, which is what bind expects.
        View root = inflater.inflate(LayoutIds2.V1, parent, false);
        // A null parent with attachToParent true throws NullPointerException here, before any
        // lookup.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentShowContactsBinding bind(@NonNull View rootView) {
        // Looks up each required child in turn; the id of the first missing one is reported.
        int id;
        // If the side bar lookup fails, id holds ResourceIds.Ti when the block is left, and the
        // letter hint and divider are never looked up, so only the first absent view is named even
        // when several are gone.
        missingId: {
            id = ResourceIds.r2;
            AppCompatEditText searchInput = ViewBindings.findChildViewById(rootView, id);
            if (searchInput == null) {
                break missingId;
            }

            id = ResourceIds.K3;
            ImageView iconStart = ViewBindings.findChildViewById(rootView, id);
            if (iconStart == null) {
                break missingId;
            }

            id = ResourceIds.K5;
            ImageView iconEnd = ViewBindings.findChildViewById(rootView, id);
            if (iconEnd == null) {
                break missingId;
            }

            id = ResourceIds.m7;
            FrameLayout contentFrame = ViewBindings.findChildViewById(rootView, id);
            if (contentFrame == null) {
                break missingId;
            }

            id = ResourceIds.y9;
            FrameLayout emptyFrame = ViewBindings.findChildViewById(rootView, id);
            if (emptyFrame == null) {
                break missingId;
            }

            id = ResourceIds.ic;
            MotionLayout sideMotionLayout = ViewBindings.findChildViewById(rootView, id);
            if (sideMotionLayout == null) {
                break missingId;
            }

            id = ResourceIds.oi;
            RecyclerView contactsList = ViewBindings.findChildViewById(rootView, id);
            if (contactsList == null) {
                break missingId;
            }

            id = ResourceIds.ti;
            NestedScrollView scrollContainer = ViewBindings.findChildViewById(rootView, id);
            if (scrollContainer == null) {
                break missingId;
            }

            id = ResourceIds.Ti;
            SideBarView sideBar = ViewBindings.findChildViewById(rootView, id);
            if (sideBar == null) {
                break missingId;
            }

            id = ResourceIds.is;
            TextView letterHint = ViewBindings.findChildViewById(rootView, id);
            if (letterHint == null) {
                break missingId;
            }

            id = ResourceIds.tv;
            // Typed as plain View, so a view of any class with this id satisfies the lookup.
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }

            // The MotionLayout cast runs only after all eleven lookups pass; a root of another
            // type throws ClassCastException instead of the missing-view error.
            return new FragmentShowContactsBinding((MotionLayout) rootView, searchInput, iconStart,
                    iconEnd, contentFrame, emptyFrame, sideMotionLayout, contactsList, scrollContainer,
                    sideBar, letterHint, divider);
        }
        // Resolving the name needs the id to exist in the app's resources; the message then shows
        // its full package:type/entry form.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
