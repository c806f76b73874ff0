/*
 * Binds the views of the fragment_mine_history layout, whose root is a HomePagerGestureLayout.
 * Both inflate methods inflate the layout and pass the result to bind. bind finds sixteen
 * descendants by ID in a fixed order, treats the root itself as the gesture layout, and throws
 * naming the first ID it cannot find. The root therefore appears twice in the binding, as
 * rootLayout and as gestureLayout. All fields are final and set only by the constructor, so a
 * binding's references never change once bind returns.
 */
package com.dx.show.databinding;

import app.resources.ResourceIds;
import app.resources.LayoutIds2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.dx.show.ui.widgets.HomePagerGestureLayout;

public final class FragmentMineHistoryBinding implements ViewBinding {

    /**
     * The top-level view of the inflated layout, and the value getRoot returns.
     */
    @NonNull
    public final HomePagerGestureLayout rootLayout;

    @NonNull
    public final ImageView firstImageView;

    @NonNull
    public final ImageView secondImageView;

    @NonNull
    public final LinearLayout firstLayout;

    /**
     * The same object as rootLayout, because bind passes its single cast of rootView for both
     * arguments.
     */
    @NonNull
    public final HomePagerGestureLayout gestureLayout;

    @NonNull
    public final LinearLayout secondLayout;

    /**
     * Found under the headerLayout ID, the same ID that the collections binding stores in its
     * headerLayout field.
     */
    @NonNull
    public final ConstraintLayout constraintLayout;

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

    /**
     * Found under the historyViewPager ID.
     */
    @NonNull
    public final ViewPager2 viewPager;

    /**
     * Assigns the arguments as given; only bind ensures they are non-null views of one tree, so
     * callers of this constructor take on that duty.
     */
    public FragmentMineHistoryBinding(
        @NonNull HomePagerGestureLayout rootLayout,
        @NonNull ImageView firstImageView,
        @NonNull ImageView secondImageView,
        @NonNull LinearLayout firstLayout,
        @NonNull HomePagerGestureLayout gestureLayout,
        @NonNull LinearLayout secondLayout,
        @NonNull ConstraintLayout constraintLayout,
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
        this.firstImageView = firstImageView;
        this.secondImageView = secondImageView;
        this.firstLayout = firstLayout;
        this.gestureLayout = gestureLayout;
        this.secondLayout = secondLayout;
        this.constraintLayout = constraintLayout;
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

    /**
     * Returns the HomePagerGestureLayout root, which is the view that inflate added to parent when
     * asked to attach.
     */
    @Override
    @NonNull
    public HomePagerGestureLayout getRoot() {
        return rootLayout;
    }

    /**
     * Inflates without a container, so the root is left detached and gets no layout params from a
     * parent.
     */
    @NonNull
    public static FragmentMineHistoryBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentMineHistoryBinding inflate(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent,
        boolean attachToParent) {
        // The parent is passed with attach set to false so LayoutInflater can build layout params
        // for the root, while the attach decision stays with the flag below.
        View root = inflater.inflate(LayoutIds2.fragment_mine_history, parent, false);
        // Adding happens before bind, so if a required view is missing, the exception is thrown
        // with the root already in parent; a null parent with this flag set fails on the
        // dereference.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * rootView must be a HomePagerGestureLayout that has all sixteen required IDs among its
     * descendants.
     */
    @NonNull
    public static FragmentMineHistoryBinding bind(@NonNull View rootView) {
        // Tracks the current lookup's ID so the error path after the block knows which view was
        // absent.
        int id;
        // A break from any check skips the return and falls through to the error path. For
        // example, if both image views and the first layout are found but secondLayout is not, the
        // root cast has already run and id equals ResourceIds.secondLayout when the exception is
        // built.
        missingId: {
            id = ResourceIds.firstImageView;
            ImageView firstImageView = ViewBindings.findChildViewById(rootView, id);
            if (firstImageView == null) {
                break missingId;
            }

            id = ResourceIds.secondImageView;
            ImageView secondImageView = ViewBindings.findChildViewById(rootView, id);
            if (secondImageView == null) {
                break missingId;
            }

            id = ResourceIds.firstLayout;
            LinearLayout firstLayout = ViewBindings.findChildViewById(rootView, id);
            if (firstLayout == null) {
                break missingId;
            }

            // The root is cast here, after three lookups, instead of being looked up by ID; a root
            // of another type throws ClassCastException before the remaining checks run.
            HomePagerGestureLayout gestureLayout = (HomePagerGestureLayout) rootView;

            id = ResourceIds.secondLayout;
            LinearLayout secondLayout = ViewBindings.findChildViewById(rootView, id);
            if (secondLayout == null) {
                break missingId;
            }

            id = ResourceIds.headerLayout;
            ConstraintLayout constraintLayout = ViewBindings.findChildViewById(rootView, id);
            if (constraintLayout == null) {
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

            // This is the final lookup that can lead to the missing-view exception; passing it
            // means the binding is built.
            id = ResourceIds.historyViewPager;
            ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
            if (viewPager == null) {
                break missingId;
            }

            return new FragmentMineHistoryBinding(
                gestureLayout,
                firstImageView,
                secondImageView,
                firstLayout,
                gestureLayout,
                secondLayout,
                constraintLayout,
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
        // Resolves the ID to its resource name through rootView's resources to build the message.
        String missingId = rootView.getResources().getResourceName(id);
        // A missing view is reported only through this exception; bind never returns a partly
        // filled binding.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
