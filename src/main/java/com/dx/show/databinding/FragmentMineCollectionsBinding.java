/*
 * Holds typed references to the views of the fragment_mine_collections layout so callers can reach
 * them without repeated lookups. A caller either inflates the layout through one of the inflate
 * methods, both of which end in bind, or passes an already inflated root to bind directly. bind
 * looks up fifteen descendant views by ID in a fixed order and stops at the first one that is
 * absent, throwing with that view's resource name. Only when all are found does it build the
 * binding around the root cast to ConstraintLayout. Every field is final and set once by the
 * constructor, so a binding never changes after bind returns.
 */
package com.dx.show.databinding;

import app.resources.ResourceIds;
import app.resources.LayoutIds2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

public final class FragmentMineCollectionsBinding implements ViewBinding {

    @NonNull
    public final ConstraintLayout rootLayout;

    @NonNull
    public final LinearLayout firstLayout;

    @NonNull
    public final LinearLayout secondLayout;

    @NonNull
    public final LinearLayout thirdLayout;

    /**
     * Found in bind by the headerLayout ID; it is a descendant of the root, not the root itself.
     */
    @NonNull
    public final ConstraintLayout headerLayout;

    @NonNull
    public final RelativeLayout firstRelativeLayout;

    @NonNull
    public final RelativeLayout secondRelativeLayout;

    @NonNull
    public final RelativeLayout thirdRelativeLayout;

    @NonNull
    public final TextView firstTextView;

    @NonNull
    public final TextView secondTextView;

    @NonNull
    public final TextView thirdTextView;

    @NonNull
    public final TextView fourthTextView;

    @NonNull
    public final View firstView;

    @NonNull
    public final View secondView;

    @NonNull
    public final View thirdView;

    @NonNull
    public final ViewPager2 viewPager;

    /**
     * Stores the views as given without any checks; only bind guarantees that each one is non-null
     * and found in one tree.
     */
    public FragmentMineCollectionsBinding(
        @NonNull ConstraintLayout rootLayout,
        @NonNull LinearLayout firstLayout,
        @NonNull LinearLayout secondLayout,
        @NonNull LinearLayout thirdLayout,
        @NonNull ConstraintLayout headerLayout,
        @NonNull RelativeLayout firstRelativeLayout,
        @NonNull RelativeLayout secondRelativeLayout,
        @NonNull RelativeLayout thirdRelativeLayout,
        @NonNull TextView firstTextView,
        @NonNull TextView secondTextView,
        @NonNull TextView thirdTextView,
        @NonNull TextView fourthTextView,
        @NonNull View firstView,
        @NonNull View secondView,
        @NonNull View thirdView,
        @NonNull ViewPager2 viewPager) {
        this.rootLayout = rootLayout;
        this.firstLayout = firstLayout;
        this.secondLayout = secondLayout;
        this.thirdLayout = thirdLayout;
        this.headerLayout = headerLayout;
        this.firstRelativeLayout = firstRelativeLayout;
        this.secondRelativeLayout = secondRelativeLayout;
        this.thirdRelativeLayout = thirdRelativeLayout;
        this.firstTextView = firstTextView;
        this.secondTextView = secondTextView;
        this.thirdTextView = thirdTextView;
        this.fourthTextView = fourthTextView;
        this.firstView = firstView;
        this.secondView = secondView;
        this.thirdView = thirdView;
        this.viewPager = viewPager;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    /**
     * Inflates with no parent, so the root is left detached and gets no layout params from a
     * container.
     */
    @NonNull
    public static FragmentMineCollectionsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * attachToParent true requires a non-null parent, because parent is dereferenced to add the
     * view.
     */
    @NonNull
    public static FragmentMineCollectionsBinding inflate(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent,
        boolean attachToParent) {
        // Passing parent with attach set to false lets LayoutInflater build layout params for the
        // root, while the attach step stays with the flag below.
        View root = inflater.inflate(LayoutIds2.fragment_mine_collections, parent, false);
        // Attaching comes before bind, so if bind throws for a missing view, the root has already
        // been added to parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentMineCollectionsBinding bind(@NonNull View rootView) {
        // Updated before each lookup so that, after a break, it names exactly the view that was
        // not found.
        int id;
        // Every failed lookup breaks out of this block to the error path, and reaching the return
        // means all fifteen views exist. For example, if the first two linear layouts resolve but
        // thirdLayout does not, id still equals ResourceIds.thirdLayout when the block is left,
        // and the exception names it.
        missingId: {
            id = ResourceIds.firstLayout;
            // findChildViewById searches rootView's children, not rootView itself, so an ID
            // carried only by the root would not satisfy this check.
            LinearLayout firstLayout = ViewBindings.findChildViewById(rootView, id);
            if (firstLayout == null) {
                break missingId;
            }

            id = ResourceIds.secondLayout;
            LinearLayout secondLayout = ViewBindings.findChildViewById(rootView, id);
            if (secondLayout == null) {
                break missingId;
            }

            id = ResourceIds.thirdLayout;
            LinearLayout thirdLayout = ViewBindings.findChildViewById(rootView, id);
            if (thirdLayout == null) {
                break missingId;
            }

            id = ResourceIds.headerLayout;
            ConstraintLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
            if (headerLayout == null) {
                break missingId;
            }

            id = ResourceIds.firstRelativeLayout;
            RelativeLayout firstRelativeLayout = ViewBindings.findChildViewById(rootView, id);
            if (firstRelativeLayout == null) {
                break missingId;
            }

            id = ResourceIds.secondRelativeLayout;
            RelativeLayout secondRelativeLayout = ViewBindings.findChildViewById(rootView, id);
            if (secondRelativeLayout == null) {
                break missingId;
            }

            id = ResourceIds.thirdRelativeLayout;
            RelativeLayout thirdRelativeLayout = ViewBindings.findChildViewById(rootView, id);
            if (thirdRelativeLayout == null) {
                break missingId;
            }

            id = ResourceIds.firstTextView;
            TextView firstTextView = ViewBindings.findChildViewById(rootView, id);
            if (firstTextView == null) {
                break missingId;
            }

            id = ResourceIds.secondTextView;
            TextView secondTextView = ViewBindings.findChildViewById(rootView, id);
            if (secondTextView == null) {
                break missingId;
            }

            id = ResourceIds.thirdTextView;
            TextView thirdTextView = ViewBindings.findChildViewById(rootView, id);
            if (thirdTextView == null) {
                break missingId;
            }

            id = ResourceIds.fourthTextView;
            TextView fourthTextView = ViewBindings.findChildViewById(rootView, id);
            if (fourthTextView == null) {
                break missingId;
            }

            id = ResourceIds.firstView;
            View firstView = ViewBindings.findChildViewById(rootView, id);
            if (firstView == null) {
                break missingId;
            }

            id = ResourceIds.secondView;
            View secondView = ViewBindings.findChildViewById(rootView, id);
            if (secondView == null) {
                break missingId;
            }

            id = ResourceIds.thirdView;
            View thirdView = ViewBindings.findChildViewById(rootView, id);
            if (thirdView == null) {
                break missingId;
            }

            id = ResourceIds.collectionsViewPager;
            ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
            if (viewPager == null) {
                break missingId;
            }

            // The root is cast only after every lookup succeeds, so a root that is not a
            // ConstraintLayout fails here with ClassCastException rather than with the
            // missing-view error.
            return new FragmentMineCollectionsBinding(
                (ConstraintLayout) rootView,
                firstLayout,
                secondLayout,
                thirdLayout,
                headerLayout,
                firstRelativeLayout,
                secondRelativeLayout,
                thirdRelativeLayout,
                firstTextView,
                secondTextView,
                thirdTextView,
                fourthTextView,
                firstView,
                secondView,
                thirdView,
                viewPager);
        }
        // Resolves the numeric ID to its resource name through rootView's resources to build the
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        // A missing view is reported only by throwing, so callers never receive a partly filled
        // binding.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
