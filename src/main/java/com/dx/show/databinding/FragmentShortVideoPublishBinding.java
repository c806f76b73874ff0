/*
 * Gives the short video publish fragment typed access to thirty-five required child views plus its
 * root, which must be an InputTouchDownConstraintLayout. inflate builds the tree from the publish
 * layout and passes its root to bind. bind looks each child up by id in a fixed order, with one
 * nested null check per view, and calls the constructor with all of them only when every lookup
 * succeeds. The first missing view ends the chain and produces an exception naming that view's
 * resource. All fields are final and set once, so a binding is a fixed snapshot of the tree it was
 * built from.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dx.show.ui.widgets.InputTouchDownConstraintLayout;
import com.dx.show.ui.widgets.TuiEmojiEditText;
import com.dx.show.ui.widgets.TuiEmojiPickerPanelView;

public final class FragmentShortVideoPublishBinding implements ViewBinding {
    /**
     * Typed as the custom InputTouchDownConstraintLayout rather than plain ConstraintLayout, so
     * getRoot hands callers that subtype without a cast; bind casts the given root to it.
     */
    @NonNull
    public final InputTouchDownConstraintLayout rootView;

    /**
     * firstView through fourthView, and fifthView further down, are held as plain View, so only
     * View methods are available on them unless a caller casts.
     */
    @NonNull
    public final View firstView;

    @NonNull
    public final View secondView;

    @NonNull
    public final View thirdView;

    @NonNull
    public final View fourthView;

    /**
     * The picker panel and the edit text are bound as separate custom widget types; nothing in
     * this class connects one to the other, so any link between them has to be made by the caller.
     */
    @NonNull
    public final TuiEmojiPickerPanelView emojiPickerPanel;

    @NonNull
    public final TuiEmojiEditText emojiEditText;

    /**
     * The ten ImageView fields, first through tenth, are looked up consecutively in bind, so a
     * missing image view is reported before any container or text view is checked.
     */
    @NonNull
    public final ImageView firstImageView;

    @NonNull
    public final ImageView secondImageView;

    @NonNull
    public final ImageView thirdImageView;

    @NonNull
    public final ImageView fourthImageView;

    @NonNull
    public final ImageView fifthImageView;

    @NonNull
    public final ImageView sixthImageView;

    @NonNull
    public final ImageView seventhImageView;

    @NonNull
    public final ImageView eighthImageView;

    @NonNull
    public final ImageView ninthImageView;

    @NonNull
    public final ImageView tenthImageView;

    /**
     * One of six ConstraintLayout children bound here; each has its own id and field, separate
     * from the root, which is also a ConstraintLayout subtype.
     */
    @NonNull
    public final ConstraintLayout firstConstraintLayout;

    /**
     * Looked up between firstConstraintLayout and secondConstraintLayout rather than with the
     * other plain views, so it is the eighteenth child checked.
     */
    @NonNull
    public final View fifthView;

    @NonNull
    public final ConstraintLayout secondConstraintLayout;

    /**
     * container and linearLayout are both LinearLayout; they come from the different ids container
     * and linear_layout and must not be confused.
     */
    @NonNull
    public final LinearLayout container;

    @NonNull
    public final ConstraintLayout thirdConstraintLayout;

    @NonNull
    public final ConstraintLayout fourthConstraintLayout;

    @NonNull
    public final ConstraintLayout fifthConstraintLayout;

    /**
     * The only FrameLayout bound in this layout; its id is publish_frame_layout.
     */
    @NonNull
    public final FrameLayout publishFrameLayout;

    @NonNull
    public final ConstraintLayout sixthConstraintLayout;

    @NonNull
    public final LinearLayout linearLayout;

    /**
     * A NestedScrollView bound from scroll_view; it is checked after all six ConstraintLayout
     * children and both LinearLayout children.
     */
    @NonNull
    public final NestedScrollView scrollView;

    @NonNull
    public final TextView firstTextView;

    @NonNull
    public final TextView secondTextView;

    @NonNull
    public final TextView thirdTextView;

    /**
     * Bound from the plain text_view id and placed between thirdTextView and fourthTextView in the
     * field, constructor and lookup order.
     */
    @NonNull
    public final TextView textView;

    @NonNull
    public final TextView fourthTextView;

    @NonNull
    public final TextView fifthTextView;

    @NonNull
    public final TextView sixthTextView;

    @NonNull
    public final TextView seventhTextView;

    /**
     * bind passes the arguments positionally in exactly this order. Many parameters share a type
     * (ten ImageView, eight TextView, six ConstraintLayout, five View), so swapping two of the
     * same type still compiles but stores each view in the wrong field.
     */
    public FragmentShortVideoPublishBinding(@NonNull InputTouchDownConstraintLayout rootView, @NonNull View firstView, @NonNull View secondView, @NonNull View thirdView, @NonNull View fourthView, @NonNull TuiEmojiPickerPanelView emojiPickerPanel, @NonNull TuiEmojiEditText emojiEditText, @NonNull ImageView firstImageView, @NonNull ImageView secondImageView, @NonNull ImageView thirdImageView, @NonNull ImageView fourthImageView, @NonNull ImageView fifthImageView, @NonNull ImageView sixthImageView, @NonNull ImageView seventhImageView, @NonNull ImageView eighthImageView, @NonNull ImageView ninthImageView, @NonNull ImageView tenthImageView, @NonNull ConstraintLayout firstConstraintLayout, @NonNull View fifthView, @NonNull ConstraintLayout secondConstraintLayout, @NonNull LinearLayout container, @NonNull ConstraintLayout thirdConstraintLayout, @NonNull ConstraintLayout fourthConstraintLayout, @NonNull ConstraintLayout fifthConstraintLayout, @NonNull FrameLayout publishFrameLayout, @NonNull ConstraintLayout sixthConstraintLayout, @NonNull LinearLayout linearLayout, @NonNull NestedScrollView scrollView, @NonNull TextView firstTextView, @NonNull TextView secondTextView, @NonNull TextView thirdTextView, @NonNull TextView textView, @NonNull TextView fourthTextView, @NonNull TextView fifthTextView, @NonNull TextView sixthTextView, @NonNull TextView seventhTextView) {
        // Arguments are stored unchecked; the non-null promise on every field rests on bind having
        // null-checked each view before this call.
        this.rootView = rootView;
        this.firstView = firstView;
        this.secondView = secondView;
        this.thirdView = thirdView;
        this.fourthView = fourthView;
        this.emojiPickerPanel = emojiPickerPanel;
        this.emojiEditText = emojiEditText;
        this.firstImageView = firstImageView;
        this.secondImageView = secondImageView;
        this.thirdImageView = thirdImageView;
        this.fourthImageView = fourthImageView;
        this.fifthImageView = fifthImageView;
        this.sixthImageView = sixthImageView;
        this.seventhImageView = seventhImageView;
        this.eighthImageView = eighthImageView;
        this.ninthImageView = ninthImageView;
        this.tenthImageView = tenthImageView;
        this.firstConstraintLayout = firstConstraintLayout;
        this.fifthView = fifthView;
        this.secondConstraintLayout = secondConstraintLayout;
        this.container = container;
        this.thirdConstraintLayout = thirdConstraintLayout;
        this.fourthConstraintLayout = fourthConstraintLayout;
        this.fifthConstraintLayout = fifthConstraintLayout;
        this.publishFrameLayout = publishFrameLayout;
        this.sixthConstraintLayout = sixthConstraintLayout;
        this.linearLayout = linearLayout;
        this.scrollView = scrollView;
        this.firstTextView = firstTextView;
        this.secondTextView = secondTextView;
        this.thirdTextView = thirdTextView;
        this.textView = textView;
        this.fourthTextView = fourthTextView;
        this.fifthTextView = fifthTextView;
        this.sixthTextView = sixthTextView;
        this.seventhTextView = seventhTextView;
    }

    @Override
    @NonNull
    public InputTouchDownConstraintLayout getRoot() {
        // Returns the same root object bind was given, already cast to its custom type.
        return rootView;
    }

    @NonNull
    public static FragmentShortVideoPublishBinding bind(@NonNull View rootView) {
        // id always holds the resource id of the lookup in progress. After the nested chain it
        // still holds the id that failed, which is what the throw at the end reports.
        int id;
        id = ResourceIds.first_view;
        // Starts the chain; if first_view is absent, none of the other thirty-four lookups run.
        View firstView = ViewBindings.findChildViewById(rootView, id);
        if (firstView != null) {
            id = ResourceIds.second_view;
            View secondView = ViewBindings.findChildViewById(rootView, id);
            if (secondView != null) {
                id = ResourceIds.third_view;
                View thirdView = ViewBindings.findChildViewById(rootView, id);
                if (thirdView != null) {
                    id = ResourceIds.fourth_view;
                    // Each lookup covers the descendants of rootView; a null result skips every
                    // remaining lookup and drops to the throw.
                    View fourthView = ViewBindings.findChildViewById(rootView, id);
                    if (fourthView != null) {
                        id = ResourceIds.emoji_picker_panel;
                        // The generic return type is inferred from the local variable; a view with
                        // this id but a different class fails with ClassCastException at this
                        // assignment rather than returning null.
                        TuiEmojiPickerPanelView emojiPickerPanel = ViewBindings.findChildViewById(rootView, id);
                        if (emojiPickerPanel != null) {
                            id = ResourceIds.emoji_edit_text;
                            // If emoji_edit_text is missing, the message names it even though the
                            // picker panel above was found.
                            TuiEmojiEditText emojiEditText = ViewBindings.findChildViewById(rootView, id);
                            if (emojiEditText != null) {
                                id = ResourceIds.first_image_view;
                                // Start of the ten consecutive image view lookups; a missing one
                                // is reported before any container, scroll view or text view is
                                // checked.
                                ImageView firstImageView = ViewBindings.findChildViewById(rootView, id);
                                if (firstImageView != null) {
                                    id = ResourceIds.second_image_view;
                                    ImageView secondImageView = ViewBindings.findChildViewById(rootView, id);
                                    if (secondImageView != null) {
                                        id = ResourceIds.third_image_view;
                                        ImageView thirdImageView = ViewBindings.findChildViewById(rootView, id);
                                        if (thirdImageView != null) {
                                            id = ResourceIds.fourth_image_view;
                                            ImageView fourthImageView = ViewBindings.findChildViewById(rootView, id);
                                            if (fourthImageView != null) {
                                                id = ResourceIds.fifth_image_view;
                                                ImageView fifthImageView = ViewBindings.findChildViewById(rootView, id);
                                                if (fifthImageView != null) {
                                                    id = ResourceIds.sixth_image_view;
                                                    ImageView sixthImageView = ViewBindings.findChildViewById(rootView, id);
                                                    if (sixthImageView != null) {
                                                        id = ResourceIds.seventh_image_view;
                                                        ImageView seventhImageView = ViewBindings.findChildViewById(rootView, id);
                                                        if (seventhImageView != null) {
                                                            id = ResourceIds.eighth_image_view;
                                                            ImageView eighthImageView = ViewBindings.findChildViewById(rootView, id);
                                                            if (eighthImageView != null) {
                                                                id = ResourceIds.ninth_image_view;
                                                                ImageView ninthImageView = ViewBindings.findChildViewById(rootView, id);
                                                                if (ninthImageView != null) {
                                                                    id = ResourceIds.tenth_image_view;
                                                                    // Last of the ten image views; the seventeenth
                                                                    // lookup overall, counting from first_view.
                                                                    ImageView tenthImageView = ViewBindings.findChildViewById(rootView, id);
                                                                    if (tenthImageView != null) {
                                                                        id = ResourceIds.first_constraint_layout;
                                                                        // From here the chain moves to layout containers,
                                                                        // interleaved with fifth_view, in the order the
                                                                        // constructor expects.
                                                                        ConstraintLayout firstConstraintLayout = ViewBindings.findChildViewById(rootView, id);
                                                                        if (firstConstraintLayout != null) {
                                                                            id = ResourceIds.fifth_view;
                                                                            View fifthView = ViewBindings.findChildViewById(rootView, id);
                                                                            if (fifthView != null) {
                                                                                id = ResourceIds.second_constraint_layout;
                                                                                ConstraintLayout secondConstraintLayout = ViewBindings.findChildViewById(rootView, id);
                                                                                if (secondConstraintLayout != null) {
                                                                                    id = ResourceIds.container;
                                                                                    // The container id is bound as a FrameLayout in the
                                                                                    // drama bindings, but here the local type is
                                                                                    // LinearLayout; the class checked is the one this
                                                                                    // layout uses for that id.
                                                                                    LinearLayout container = ViewBindings.findChildViewById(rootView, id);
                                                                                    if (container != null) {
                                                                                        id = ResourceIds.third_constraint_layout;
                                                                                        ConstraintLayout thirdConstraintLayout = ViewBindings.findChildViewById(rootView, id);
                                                                                        if (thirdConstraintLayout != null) {
                                                                                            id = ResourceIds.fourth_constraint_layout;
                                                                                            ConstraintLayout fourthConstraintLayout = ViewBindings.findChildViewById(rootView, id);
                                                                                            if (fourthConstraintLayout != null) {
                                                                                                id = ResourceIds.fifth_constraint_layout;
                                                                                                ConstraintLayout fifthConstraintLayout = ViewBindings.findChildViewById(rootView, id);
                                                                                                if (fifthConstraintLayout != null) {
                                                                                                    id = ResourceIds.publish_frame_layout;
                                                                                                    // publish_frame_layout is the twenty-fourth lookup;
                                                                                                    // a layout missing it fails here after twenty-three
                                                                                                    // successful searches.
                                                                                                    FrameLayout publishFrameLayout = ViewBindings.findChildViewById(rootView, id);
                                                                                                    if (publishFrameLayout != null) {
                                                                                                        id = ResourceIds.sixth_constraint_layout;
                                                                                                        ConstraintLayout sixthConstraintLayout = ViewBindings.findChildViewById(rootView, id);
                                                                                                        if (sixthConstraintLayout != null) {
                                                                                                            id = ResourceIds.linear_layout;
                                                                                                            // A second LinearLayout, kept apart from container
                                                                                                            // by its own id.
                                                                                                            LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
                                                                                                            if (linearLayout != null) {
                                                                                                                id = ResourceIds.scroll_view;
                                                                                                                // The scroll view is checked before every text view,
                                                                                                                // so a missing scroll_view hides whether any text
                                                                                                                // view would also be missing.
                                                                                                                NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
                                                                                                                if (scrollView != null) {
                                                                                                                    id = ResourceIds.first_text_view;
                                                                                                                    // Start of the eight text view lookups, which close
                                                                                                                    // the chain.
                                                                                                                    TextView firstTextView = ViewBindings.findChildViewById(rootView, id);
                                                                                                                    if (firstTextView != null) {
                                                                                                                        id = ResourceIds.second_text_view;
                                                                                                                        TextView secondTextView = ViewBindings.findChildViewById(rootView, id);
                                                                                                                        if (secondTextView != null) {
                                                                                                                            id = ResourceIds.third_text_view;
                                                                                                                            TextView thirdTextView = ViewBindings.findChildViewById(rootView, id);
                                                                                                                            if (thirdTextView != null) {
                                                                                                                                id = ResourceIds.text_view;
                                                                                                                                // Looks up the plain text_view id between the third
                                                                                                                                // and fourth numbered text views, matching its
                                                                                                                                // position in the constructor.
                                                                                                                                TextView textView = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                if (textView != null) {
                                                                                                                                    id = ResourceIds.fourth_text_view;
                                                                                                                                    TextView fourthTextView = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                    if (fourthTextView != null) {
                                                                                                                                        id = ResourceIds.fifth_text_view;
                                                                                                                                        TextView fifthTextView = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                        if (fifthTextView != null) {
                                                                                                                                            id = ResourceIds.sixth_text_view;
                                                                                                                                            TextView sixthTextView = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                            if (sixthTextView != null) {
                                                                                                                                                id = ResourceIds.seventh_text_view;
                                                                                                                                                // Thirty-fifth and last child lookup; only if it
                                                                                                                                                // succeeds does construction happen.
                                                                                                                                                TextView seventhTextView = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                if (seventhTextView != null) {
                                                                                                                                                    // Reached only when all thirty-five lookups succeed.
                                                                                                                                                    // The cast throws ClassCastException if the layout's
                                                                                                                                                    // root is not an InputTouchDownConstraintLayout.
                                                                                                                                                    return new FragmentShortVideoPublishBinding((InputTouchDownConstraintLayout) rootView, firstView, secondView, thirdView, fourthView, emojiPickerPanel, emojiEditText, firstImageView, secondImageView, thirdImageView, fourthImageView, fifthImageView, sixthImageView, seventhImageView, eighthImageView, ninthImageView, tenthImageView, firstConstraintLayout, fifthView, secondConstraintLayout, container, thirdConstraintLayout, fourthConstraintLayout, fifthConstraintLayout, publishFrameLayout, sixthConstraintLayout, linearLayout, scrollView, firstTextView, secondTextView, thirdTextView, textView, fourthTextView, fifthTextView, sixthTextView, seventhTextView);
                                                                                                                                                }
                                                                                                                                            }
                                                                                                                                        }
                                                                                                                                    }
                                                                                                                                }
                                                                                                                            }
                                                                                                                        }
                                                                                                                    }
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Example: if every view through fifth_image_view is found but sixth_image_view is absent,
        // id still equals ResourceIds.sixth_image_view and getResourceName turns it into that
        // resource's full name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    @NonNull
    public static FragmentShortVideoPublishBinding inflate(@NonNull LayoutInflater inflater) {
        // Builds a detached tree with no parent, so nothing supplies LayoutParams for the root.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentShortVideoPublishBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only provides LayoutParams; attachToRoot is always false so the returned view
        // is the layout's own root, which bind needs.
        View root = inflater.inflate(LayoutIds2.fragment_short_video_publish, parent, false);
        if (attachToParent) {
            // parent must be non-null whenever attachToParent is true.
            parent.addView(root);
        }
        // bind runs after any attach, so a missing child throws with the root already in the
        // parent.
        return bind(root);
    }
}
