/*
 * Holds typed references to the views of one inflated layout whose root is a FrameLayout, so
 * callers reach the agent button, input field, option rows, answer list and text views without
 * repeated id lookups. Both inflate overloads end in bind, which is the only code here that builds
 * the object from a view tree; the public constructor just stores what it is given. bind resolves
 * twenty-five required children by id and either returns a binding with every field set or throws,
 * so it never yields a half-filled object. The root is cast to FrameLayout, so the layout's top
 * element must be one.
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
import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dx.show.core.widget.shadowlayout.ShadowLayout;
import com.dx.show.ui.widgets.PritaRixAgentButton;

/**
 * Instances are plain holders: every field is final and set once in the constructor, and the final
 * class cannot be subclassed.
 */
public final class FragmentPritaRixBinding implements ViewBinding {
    /**
     * Same object that getRoot returns; when built through bind it is the view passed in, cast to
     * FrameLayout.
     */
    @NonNull
    public final FrameLayout rootFrame;

    @NonNull
    public final PritaRixAgentButton agentButton;

    /**
     * A ConstraintLayout Group is a helper rather than a container, so changing its visibility
     * applies to the views it references in the layout, not to children of its own.
     */
    @NonNull
    public final Group answerGroup;

    @NonNull
    public final RecyclerView answerList;

    @NonNull
    public final ImageView copyIcon;

    @NonNull
    public final FrameLayout contentFrame;

    @NonNull
    public final TextView countText;

    @NonNull
    public final View dividerView;

    /**
     * Flow is a virtual helper that positions the views it references; like Group it has no
     * children, so flowTop and flowBottom do not contain the views they arrange.
     */
    @NonNull
    public final Flow flowBottom;

    @NonNull
    public final Flow flowTop;

    @NonNull
    public final TextView footerText;

    @NonNull
    public final TextView hintText;

    @NonNull
    public final AppCompatEditText inputText;

    @NonNull
    public final ImageView likeIcon;

    @NonNull
    public final LinearLayout optionRow1;

    @NonNull
    public final LinearLayout optionRow2;

    @NonNull
    public final LinearLayout optionRow3;

    @NonNull
    public final LinearLayout optionRow4;

    @NonNull
    public final TextView questionText;

    @NonNull
    public final ImageView refreshIcon;

    @NonNull
    public final ShadowLayout shadowPanel;

    @NonNull
    public final ImageView shareIcon;

    @NonNull
    public final TextView statusText;

    @NonNull
    public final TextView tipText;

    @NonNull
    public final TextView titleText;

    /**
     * A descendant found by id, not the root; the root of this layout is rootFrame.
     */
    @NonNull
    public final MotionLayout motionLayout;

    /**
     * Parameters come in bind's lookup order, which differs from the field declaration order, so a
     * new view must go in matching positions in this signature and in bind's call. The annotations
     * are not enforced at runtime; values are stored as given.
     */
    public FragmentPritaRixBinding(@NonNull FrameLayout rootFrame,
            @NonNull PritaRixAgentButton agentButton, @NonNull AppCompatEditText inputText,
            @NonNull Group answerGroup, @NonNull ImageView copyIcon, @NonNull ImageView likeIcon,
            @NonNull ImageView shareIcon, @NonNull ImageView refreshIcon,
            @NonNull FrameLayout contentFrame, @NonNull LinearLayout optionRow1,
            @NonNull LinearLayout optionRow2, @NonNull LinearLayout optionRow3,
            @NonNull LinearLayout optionRow4, @NonNull ShadowLayout shadowPanel,
            @NonNull MotionLayout motionLayout, @NonNull Flow flowTop, @NonNull Flow flowBottom,
            @NonNull RecyclerView answerList, @NonNull TextView questionText,
            @NonNull TextView titleText, @NonNull TextView hintText, @NonNull TextView tipText,
            @NonNull TextView statusText, @NonNull TextView footerText, @NonNull TextView countText,
            @NonNull View dividerView) {
        this.rootFrame = rootFrame;
        this.agentButton = agentButton;
        this.inputText = inputText;
        this.answerGroup = answerGroup;
        this.copyIcon = copyIcon;
        this.likeIcon = likeIcon;
        this.shareIcon = shareIcon;
        this.refreshIcon = refreshIcon;
        this.contentFrame = contentFrame;
        this.optionRow1 = optionRow1;
        this.optionRow2 = optionRow2;
        this.optionRow3 = optionRow3;
        this.optionRow4 = optionRow4;
        this.shadowPanel = shadowPanel;
        this.motionLayout = motionLayout;
        this.flowTop = flowTop;
        this.flowBottom = flowBottom;
        this.answerList = answerList;
        this.questionText = questionText;
        this.titleText = titleText;
        this.hintText = hintText;
        this.tipText = tipText;
        this.statusText = statusText;
        this.footerText = footerText;
        this.countText = countText;
        this.dividerView = dividerView;
    }

    /**
     * The covariant FrameLayout return type satisfies ViewBinding while sparing callers a cast.
     */
    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootFrame;
    }

    /**
     * Uses no parent, so the inflater does not turn the root element's layout_ attributes into
     * LayoutParams; whatever later adds the root supplies them.
     */
    @NonNull
    public static FragmentPritaRixBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentPritaRixBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with attachToRoot false lets the inflater build LayoutParams for the root
        // from the parent without adding it; attaching separately below keeps the returned view
        // the layout root, whereas attachToRoot true would return parent instead and bind would
        // search the wrong tree.
        View root = inflater.inflate(LayoutIds2.X1, parent, false);
        // When attachToParent is true, parent must be non-null, or addView throws
        // NullPointerException before bind runs.
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after addView, so if a child is absent the exception propagates with the
        // inflated root already attached to parent.
        return bind(root);
    }

    /**
     * Works on any already inflated tree with this layout's ids, not only on the view inflate
     * passes in.
     */
    @NonNull
    public static FragmentPritaRixBinding bind(@NonNull View rootView) {
        // Looks up each required child in turn; the id of the first missing one is reported.
        int id;
        // The labeled block has one normal exit, the return at its end; each failed check breaks
        // out, skips construction and falls through to the throw. id is assigned before each
        // lookup so that at the break it still names the view just sought: if the agent button is
        // found but the input field is not, id holds ResourceIds.o2 when control reaches the
        // throw.
        missingId: {
            id = ResourceIds.C;
            // findChildViewById is generic, and its result is cast to the declared type on
            // assignment, so a view with the right id but a different class fails with
            // ClassCastException instead of being reported as missing.
            PritaRixAgentButton agentButton = ViewBindings.findChildViewById(rootView, id);
            if (agentButton == null) {
                break missingId;
            }

            id = ResourceIds.o2;
            AppCompatEditText inputText = ViewBindings.findChildViewById(rootView, id);
            if (inputText == null) {
                break missingId;
            }

            id = ResourceIds.R2;
            Group answerGroup = ViewBindings.findChildViewById(rootView, id);
            if (answerGroup == null) {
                break missingId;
            }

            id = ResourceIds.s3;
            ImageView copyIcon = ViewBindings.findChildViewById(rootView, id);
            if (copyIcon == null) {
                break missingId;
            }

            id = ResourceIds.t4;
            ImageView likeIcon = ViewBindings.findChildViewById(rootView, id);
            if (likeIcon == null) {
                break missingId;
            }

            id = ResourceIds.G4;
            ImageView shareIcon = ViewBindings.findChildViewById(rootView, id);
            if (shareIcon == null) {
                break missingId;
            }

            id = ResourceIds.O5;
            ImageView refreshIcon = ViewBindings.findChildViewById(rootView, id);
            if (refreshIcon == null) {
                break missingId;
            }

            id = ResourceIds.X6;
            FrameLayout contentFrame = ViewBindings.findChildViewById(rootView, id);
            if (contentFrame == null) {
                break missingId;
            }

            id = ResourceIds.Z6;
            LinearLayout optionRow1 = ViewBindings.findChildViewById(rootView, id);
            if (optionRow1 == null) {
                break missingId;
            }

            id = ResourceIds.h7;
            LinearLayout optionRow2 = ViewBindings.findChildViewById(rootView, id);
            if (optionRow2 == null) {
                break missingId;
            }

            id = ResourceIds.F7;
            LinearLayout optionRow3 = ViewBindings.findChildViewById(rootView, id);
            if (optionRow3 == null) {
                break missingId;
            }

            id = ResourceIds.Y8;
            LinearLayout optionRow4 = ViewBindings.findChildViewById(rootView, id);
            if (optionRow4 == null) {
                break missingId;
            }

            id = ResourceIds.zb;
            ShadowLayout shadowPanel = ViewBindings.findChildViewById(rootView, id);
            if (shadowPanel == null) {
                break missingId;
            }

            id = ResourceIds.Gc;
            MotionLayout motionLayout = ViewBindings.findChildViewById(rootView, id);
            if (motionLayout == null) {
                break missingId;
            }

            id = ResourceIds.Rc;
            Flow flowTop = ViewBindings.findChildViewById(rootView, id);
            if (flowTop == null) {
                break missingId;
            }

            id = ResourceIds.Sc;
            Flow flowBottom = ViewBindings.findChildViewById(rootView, id);
            if (flowBottom == null) {
                break missingId;
            }

            id = ResourceIds.Kh;
            RecyclerView answerList = ViewBindings.findChildViewById(rootView, id);
            if (answerList == null) {
                break missingId;
            }

            id = ResourceIds.Sn;
            TextView questionText = ViewBindings.findChildViewById(rootView, id);
            if (questionText == null) {
                break missingId;
            }

            id = ResourceIds.Ls;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = ResourceIds.Rs;
            TextView hintText = ViewBindings.findChildViewById(rootView, id);
            if (hintText == null) {
                break missingId;
            }

            id = ResourceIds.Ss;
            TextView tipText = ViewBindings.findChildViewById(rootView, id);
            if (tipText == null) {
                break missingId;
            }

            id = ResourceIds.Ts;
            TextView statusText = ViewBindings.findChildViewById(rootView, id);
            if (statusText == null) {
                break missingId;
            }

            id = ResourceIds.Us;
            TextView footerText = ViewBindings.findChildViewById(rootView, id);
            if (footerText == null) {
                break missingId;
            }

            id = ResourceIds.Vs;
            TextView countText = ViewBindings.findChildViewById(rootView, id);
            if (countText == null) {
                break missingId;
            }

            id = ResourceIds.Ou;
            View dividerView = ViewBindings.findChildViewById(rootView, id);
            if (dividerView == null) {
                break missingId;
            }

            // This cast runs only after all twenty-five lookups succeed; a root of another type
            // throws ClassCastException rather than the missing-view error.
            return new FragmentPritaRixBinding((FrameLayout) rootView, agentButton, inputText,
                    answerGroup, copyIcon, likeIcon, shareIcon, refreshIcon, contentFrame,
                    optionRow1, optionRow2, optionRow3, optionRow4, shadowPanel, motionLayout,
                    flowTop, flowBottom, answerList, questionText, titleText, hintText, tipText,
                    statusText, footerText, countText, dividerView);
        }
        // getResourceName turns the numeric id into its package:type/entry name for the message,
        // and throws Resources.NotFoundException if the id cannot be resolved.
        String missingId = rootView.getResources().getResourceName(id);
        // Failure surfaces as NullPointerException, so callers that want to catch it must use that
        // type; no partially built binding escapes.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
