/*
 * Binds the comment-screen layout to typed fields so callers reach its views without their own
 * lookups. Either inflate overload inflates the layout resource and hands the root to bind. bind
 * looks up ten child views by id in a fixed order. It builds the binding only when every lookup
 * succeeds; otherwise it throws with the first missing id's resource name. The finished object
 * holds only final references, with the inflated root kept as inputTouchLayout.
 */
package com.dx.show.databinding;

import com.dx.show.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dx.show.ui.widgets.CommentInputBarView;
import com.dx.show.ui.widgets.InputTouchDownFrameLayout;
import com.dx.show.ui.widgets.TuiEmojiPickerPanelView;

public final class FragmentShortDramaCommentBinding implements ViewBinding {
    /**
     * Holds the layout root, which getRoot returns; bind gets it by casting the view it is passed,
     * not by an id lookup.
     */
    @NonNull
    public final InputTouchDownFrameLayout inputTouchLayout;

    @NonNull
    public final CommentInputBarView commentInputBar;

    @NonNull
    public final ConstraintLayout container;

    @NonNull
    public final View dividerView;

    @NonNull
    public final TuiEmojiPickerPanelView emojiPickerPanel;

    @NonNull
    public final ImageView image;

    @NonNull
    public final LinearLayout actionsLayout;

    @NonNull
    public final View spacerView;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final View footerView;

    /**
     * Assigns the views as given, with no null or type checks; bind is the path that ensures each
     * was found before calling this.
     */
    public FragmentShortDramaCommentBinding(@NonNull InputTouchDownFrameLayout inputTouchLayout,
            @NonNull CommentInputBarView commentInputBar, @NonNull ConstraintLayout container,
            @NonNull View dividerView, @NonNull TuiEmojiPickerPanelView emojiPickerPanel,
            @NonNull ImageView image, @NonNull LinearLayout actionsLayout, @NonNull View spacerView,
            @NonNull RecyclerView recyclerView, @NonNull TextView titleText,
            @NonNull View footerView) {
        this.inputTouchLayout = inputTouchLayout;
        this.commentInputBar = commentInputBar;
        this.container = container;
        this.dividerView = dividerView;
        this.emojiPickerPanel = emojiPickerPanel;
        this.image = image;
        this.actionsLayout = actionsLayout;
        this.spacerView = spacerView;
        this.recyclerView = recyclerView;
        this.titleText = titleText;
        this.footerView = footerView;
    }

    @Override
    @NonNull
    public InputTouchDownFrameLayout getRoot() {
        // Returns the root with its own type, so callers get an InputTouchDownFrameLayout rather
        // than a plain View.
        return inputTouchLayout;
    }

    @NonNull
    public static FragmentShortDramaCommentBinding inflate(@NonNull LayoutInflater inflater) {
        // Passing a null parent means the inflated root gets no layout params from a parent and
        // stays detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentShortDramaCommentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false here; parent only supplies layout params for the root, and
        // attaching, when asked for, happens in the next step.
        View root = inflater.inflate(R.layout.fragment_short_drama_comment, parent, false);
        if (attachToParent) {
            // A true attachToParent needs a non-null parent, since it is dereferenced here.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentShortDramaCommentBinding bind(@NonNull View rootView) {
        // A missing view breaks out with its id, which the exception below reports.
        int id;
        missingId: {
            // Lookups run in this order and stop at the first null, so only the first missing view
            // is reported. If image were absent, id would still hold R.id.image when the block is
            // left, and the later ids through footer_view would never be looked up.
            id = R.id.comment_input_bar;
            // The target type comes from the declared variable, so a view of another class under
            // this id fails at this assignment with a ClassCastException.
            CommentInputBarView commentInputBar = ViewBindings.findChildViewById(rootView, id);
            if (commentInputBar == null) {
                break missingId;
            }

            id = R.id.container;
            ConstraintLayout container = ViewBindings.findChildViewById(rootView, id);
            if (container == null) {
                break missingId;
            }

            id = R.id.divider_view;
            View dividerView = ViewBindings.findChildViewById(rootView, id);
            if (dividerView == null) {
                break missingId;
            }

            id = R.id.emoji_picker_panel;
            TuiEmojiPickerPanelView emojiPickerPanel = ViewBindings.findChildViewById(rootView, id);
            if (emojiPickerPanel == null) {
                break missingId;
            }

            id = R.id.image;
            ImageView image = ViewBindings.findChildViewById(rootView, id);
            if (image == null) {
                break missingId;
            }

            id = R.id.actions_layout;
            LinearLayout actionsLayout = ViewBindings.findChildViewById(rootView, id);
            if (actionsLayout == null) {
                break missingId;
            }

            id = R.id.spacer_view;
            View spacerView = ViewBindings.findChildViewById(rootView, id);
            if (spacerView == null) {
                break missingId;
            }

            id = R.id.recycler_view;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.comment_title;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.footer_view;
            View footerView = ViewBindings.findChildViewById(rootView, id);
            if (footerView == null) {
                break missingId;
            }

            // Reached only when all ten lookups return views; the cast needs the layout root to be
            // an InputTouchDownFrameLayout.
            return new FragmentShortDramaCommentBinding((InputTouchDownFrameLayout) rootView,
                    commentInputBar, container, dividerView, emojiPickerPanel, image, actionsLayout,
                    spacerView, recyclerView, titleText, footerView);
        }
        // Turns the numeric id left by the break into its resource name, in package:type/entry
        // form, for the message.
        String missingId = rootView.getResources().getResourceName(id);
        // Thrown as an unchecked NullPointerException, so a layout that lacks a required view
        // fails at bind time and never yields a binding with a null field.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
