/*
 * Keeps typed references to the child views of the layout LayoutIds.fragmentSocialPostPublish and
 * builds them in one pass. Either inflate call turns that layout into a view tree and hands its
 * root to bind. bind looks up thirty-three child views by id in a fixed order, each lookup nested
 * inside the success of the one before it. The constructor runs only when every lookup succeeds,
 * so a binding returned by bind never holds a null field. If a lookup fails, bind throws a
 * NullPointerException naming that resource. The root itself must be an
 * InputTouchDownConstraintLayout, and getRoot returns it with that type.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dx.show.ui.widgets.InputTouchDownConstraintLayout;
import com.dx.show.ui.widgets.TuiEmojiEditText;
import com.dx.show.ui.widgets.TuiEmojiPickerPanelView;

/**
 * Each public field is final and set once by the constructor, so the references a binding holds
 * never change after bind returns; the views they point to stay mutable and are configured by
 * whoever holds the binding.
 */
public final class FragmentSocialPostPublishBinding implements ViewBinding {
    /**
     * Typed as InputTouchDownConstraintLayout rather than View because bind casts the root to that
     * class; getRoot returns this same reference, so callers get the narrower type without
     * casting.
     */
    @NonNull
    public final InputTouchDownConstraintLayout rootView;

    /**
     * Plain View, so bind accepts any view class under ResourceIds.postPublishBackgroundMask; it
     * is the first id checked, so a layout missing every required view reports this one.
     */
    @NonNull
    public final View backgroundMask;

    @NonNull
    public final ImageView backIcon;

    @NonNull
    public final View bottomDivider;

    @NonNull
    public final LinearLayout bottomActionLayout;

    @NonNull
    public final TextView cancelButton;

    @NonNull
    public final ConstraintLayout locationLayout;

    @NonNull
    public final LinearLayout tagLayout;

    @NonNull
    public final LinearLayout mentionLayout;

    @NonNull
    public final ImageView cameraIcon;

    /**
     * Found under ResourceIds.postPublishCounter among the trailing TextView lookups; bind stores
     * the reference without setting any text on it.
     */
    @NonNull
    public final TextView counterView;

    /**
     * Must be a TuiEmojiEditText under ResourceIds.postPublishContentEdit; a view of another class
     * with that id makes bind fail with ClassCastException rather than the missing-view
     * NullPointerException.
     */
    @NonNull
    public final TuiEmojiEditText contentEditText;

    /**
     * Resolved, like every field, by searching the root's children, so a NestedScrollView nested
     * at any depth below them qualifies, while the root itself never does.
     */
    @NonNull
    public final NestedScrollView contentScrollView;

    /**
     * Looked up just before contentEditText, so when both are absent the reported id is the emoji
     * panel's.
     */
    @NonNull
    public final TuiEmojiPickerPanelView emojiPanel;

    @NonNull
    public final ImageView emojiIcon;

    @NonNull
    public final TextView hintView;

    @NonNull
    public final ImageView albumIcon;

    @NonNull
    public final View overlayView;

    @NonNull
    public final ConstraintLayout permissionLayout;

    /**
     * Found under ResourceIds.postPublishMediaList; bind only stores the reference, so any adapter
     * or layout manager has to be attached by the code using the binding.
     */
    @NonNull
    public final RecyclerView mediaRecyclerView;

    @NonNull
    public final TextView publishButton;

    @NonNull
    public final View separatorView;

    @NonNull
    public final TextView subtitleView;

    @NonNull
    public final ImageView mentionIcon;

    /**
     * Declared ConstraintLayout while tagLayout and mentionLayout are LinearLayout; the layout
     * must use exactly these classes, or subclasses, for each id, or the assignment in bind
     * throws.
     */
    @NonNull
    public final ConstraintLayout topicLayout;

    @NonNull
    public final View topDivider;

    @NonNull
    public final LinearLayout mediaToolbarLayout;

    @NonNull
    public final TextView tagView;

    @NonNull
    public final TextView titleView;

    @NonNull
    public final LinearLayout toolbarLayout;

    @NonNull
    public final ImageView locationIcon;

    @NonNull
    public final ConstraintLayout visibilityLayout;

    /**
     * The last id bind resolves, so every other required view has already been found by the time
     * this one is checked.
     */
    @NonNull
    public final TextView actionView;

    /**
     * Declared last but fetched eleventh in bind; field order has no effect on lookup order, which
     * bind alone fixes.
     */
    @NonNull
    public final ImageView topicIcon;

    /**
     * Parameters follow the lookup order in bind, not the field order above. bind passes them by
     * position, and many share a type: five View, seven ImageView, eight TextView, five
     * LinearLayout and four ConstraintLayout. Swapping two of the same type still compiles but
     * wires fields to the wrong views, and the View parameters accept any view at all.
     */
    public FragmentSocialPostPublishBinding(
            @NonNull InputTouchDownConstraintLayout rootView,
            @NonNull View backgroundMask,
            @NonNull View topDivider,
            @NonNull View bottomDivider,
            @NonNull View overlayView,
            @NonNull TuiEmojiPickerPanelView emojiPanel,
            @NonNull TuiEmojiEditText contentEditText,
            @NonNull ImageView backIcon,
            @NonNull ImageView albumIcon,
            @NonNull ImageView cameraIcon,
            @NonNull ImageView emojiIcon,
            @NonNull ImageView topicIcon,
            @NonNull ImageView mentionIcon,
            @NonNull ImageView locationIcon,
            @NonNull View separatorView,
            @NonNull LinearLayout toolbarLayout,
            @NonNull LinearLayout mediaToolbarLayout,
            @NonNull LinearLayout tagLayout,
            @NonNull ConstraintLayout topicLayout,
            @NonNull LinearLayout mentionLayout,
            @NonNull ConstraintLayout locationLayout,
            @NonNull ConstraintLayout visibilityLayout,
            @NonNull ConstraintLayout permissionLayout,
            @NonNull LinearLayout bottomActionLayout,
            @NonNull RecyclerView mediaRecyclerView,
            @NonNull NestedScrollView contentScrollView,
            @NonNull TextView titleView,
            @NonNull TextView subtitleView,
            @NonNull TextView counterView,
            @NonNull TextView publishButton,
            @NonNull TextView cancelButton,
            @NonNull TextView tagView,
            @NonNull TextView hintView,
            @NonNull TextView actionView
    ) {
        // Only copies references; it performs no null checks despite the @NonNull annotations, so
        // the no-null guarantee comes from bind, not from here.
        this.rootView = rootView;
        this.backgroundMask = backgroundMask;
        this.topDivider = topDivider;
        this.bottomDivider = bottomDivider;
        this.overlayView = overlayView;
        this.emojiPanel = emojiPanel;
        this.contentEditText = contentEditText;
        this.backIcon = backIcon;
        this.albumIcon = albumIcon;
        this.cameraIcon = cameraIcon;
        this.emojiIcon = emojiIcon;
        this.topicIcon = topicIcon;
        this.mentionIcon = mentionIcon;
        this.locationIcon = locationIcon;
        this.separatorView = separatorView;
        this.toolbarLayout = toolbarLayout;
        this.mediaToolbarLayout = mediaToolbarLayout;
        this.tagLayout = tagLayout;
        this.topicLayout = topicLayout;
        this.mentionLayout = mentionLayout;
        this.locationLayout = locationLayout;
        this.visibilityLayout = visibilityLayout;
        this.permissionLayout = permissionLayout;
        this.bottomActionLayout = bottomActionLayout;
        this.mediaRecyclerView = mediaRecyclerView;
        this.contentScrollView = contentScrollView;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.counterView = counterView;
        this.publishButton = publishButton;
        this.cancelButton = cancelButton;
        this.tagView = tagView;
        this.hintView = hintView;
        this.actionView = actionView;
    }

    /**
     * Overrides ViewBinding.getRoot with a covariant return type; for a binding made by bind this
     * is the exact view passed to bind, after its cast.
     */
    @Override
    @NonNull
    public InputTouchDownConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * For callers with no parent at hand: the root is inflated without parent layout params and
     * left detached for the caller to add.
     */
    @NonNull
    public static FragmentSocialPostPublishBinding inflate(@NonNull LayoutInflater inflater) {
        // Null parent with false is the only combination this overload passes, so the attach
        // branch in the three-argument form is never taken from here.
        return inflate(inflater, null, false);
    }

    /**
     * Inflates the layout and returns its binding; attachToParent true requires a non-null parent,
     * since parent.addView is then called directly.
     */
    @NonNull
    public static FragmentSocialPostPublishBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // Attachment is always false here, even when the caller asks to attach: parent only
        // supplies layout params, and LayoutInflater then returns the inflated root itself rather
        // than the parent, which is the view bind needs.
        View root = inflater.inflate(LayoutIds.fragmentSocialPostPublish, parent, false);
        // Attaching is a separate addView after inflation, so with attachToParent true the root is
        // already a child of parent when bind runs; a null parent here throws
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        // Both inflate forms end here, so inflating and binding an existing view follow the same
        // lookup rules and failures.
        return bind(root);
    }

    /**
     * Resolves every required child of an already inflated root. Each lookup sits inside the
     * non-null branch of the one before it, so execution reaches the constructor only when all
     * thirty-three succeed. Any null falls out of every branch to the error at the end. Usable on
     * views inflated elsewhere, provided the root is an InputTouchDownConstraintLayout.
     */
    @NonNull
    public static FragmentSocialPostPublishBinding bind(@NonNull View rootView) {
        // Declared outside the nested branches and reassigned before every lookup, so after an
        // early exit it still holds the id that just failed; the error path relies on that.
        int id;
        id = ResourceIds.postPublishBackgroundMask;
        // ViewBindings.findChildViewById returns null when rootView is not a ViewGroup. Otherwise
        // it asks each direct child in turn to find the id in its own subtree, so the root's own
        // id is never matched. With duplicate ids, the first child subtree containing one wins.
        View backgroundMask = ViewBindings.findChildViewById(rootView, id);
        // Worked case: if this check passes but the top divider is absent, id becomes
        // ResourceIds.postPublishTopDivider, the next check fails, and that id is the one named in
        // the exception.
        if (backgroundMask != null) {
            id = ResourceIds.postPublishTopDivider;
            View topDivider = ViewBindings.findChildViewById(rootView, id);
            if (topDivider != null) {
                id = ResourceIds.postPublishBottomDivider;
                View bottomDivider = ViewBindings.findChildViewById(rootView, id);
                if (bottomDivider != null) {
                    id = ResourceIds.postPublishOverlay;
                    View overlayView = ViewBindings.findChildViewById(rootView, id);
                    if (overlayView != null) {
                        id = ResourceIds.postPublishEmojiPanel;
                        // The lookup is generic, so the cast to TuiEmojiPickerPanelView happens at
                        // this assignment; a view of another class under this id throws
                        // ClassCastException here rather than yielding null.
                        TuiEmojiPickerPanelView emojiPanel = ViewBindings.findChildViewById(rootView, id);
                        if (emojiPanel != null) {
                            id = ResourceIds.postPublishContentEdit;
                            // Same typed lookup for the editor; both custom widget classes must
                            // sit under their ids for the chain to continue past this point.
                            TuiEmojiEditText contentEditText = ViewBindings.findChildViewById(rootView, id);
                            if (contentEditText != null) {
                                id = ResourceIds.postPublishBackIcon;
                                // The seven ImageView lookups run back to back from here; an
                                // ImageView subclass in the layout also passes, since only the
                                // assignment cast constrains the type.
                                ImageView backIcon = ViewBindings.findChildViewById(rootView, id);
                                if (backIcon != null) {
                                    id = ResourceIds.postPublishAlbumIcon;
                                    ImageView albumIcon = ViewBindings.findChildViewById(rootView, id);
                                    if (albumIcon != null) {
                                        id = ResourceIds.postPublishCameraIcon;
                                        ImageView cameraIcon = ViewBindings.findChildViewById(rootView, id);
                                        if (cameraIcon != null) {
                                            id = ResourceIds.postPublishEmojiIcon;
                                            ImageView emojiIcon = ViewBindings.findChildViewById(rootView, id);
                                            if (emojiIcon != null) {
                                                id = ResourceIds.postPublishTopicIcon;
                                                ImageView topicIcon = ViewBindings.findChildViewById(rootView, id);
                                                if (topicIcon != null) {
                                                    id = ResourceIds.postPublishMentionIcon;
                                                    ImageView mentionIcon = ViewBindings.findChildViewById(rootView, id);
                                                    if (mentionIcon != null) {
                                                        id = ResourceIds.postPublishLocationIcon;
                                                        ImageView locationIcon = ViewBindings.findChildViewById(rootView, id);
                                                        if (locationIcon != null) {
                                                            id = ResourceIds.postPublishSeparator;
                                                            // Fetched as plain View, so the separator may be any
                                                            // view class; only its presence is required.
                                                            View separatorView = ViewBindings.findChildViewById(rootView, id);
                                                            if (separatorView != null) {
                                                                id = ResourceIds.postPublishToolbarLayout;
                                                                // The five LinearLayout and four ConstraintLayout
                                                                // lookups that follow are interleaved; each declared
                                                                // type must match the class used for its id, so
                                                                // topicLayout must be a ConstraintLayout while
                                                                // mentionLayout must be a LinearLayout.
                                                                LinearLayout toolbarLayout = ViewBindings.findChildViewById(rootView, id);
                                                                if (toolbarLayout != null) {
                                                                    id = ResourceIds.postPublishMediaToolbarLayout;
                                                                    LinearLayout mediaToolbarLayout = ViewBindings.findChildViewById(rootView, id);
                                                                    if (mediaToolbarLayout != null) {
                                                                        id = ResourceIds.postPublishTagLayout;
                                                                        LinearLayout tagLayout = ViewBindings.findChildViewById(rootView, id);
                                                                        if (tagLayout != null) {
                                                                            id = ResourceIds.postPublishTopicLayout;
                                                                            ConstraintLayout topicLayout = ViewBindings.findChildViewById(rootView, id);
                                                                            if (topicLayout != null) {
                                                                                id = ResourceIds.postPublishMentionLayout;
                                                                                LinearLayout mentionLayout = ViewBindings.findChildViewById(rootView, id);
                                                                                if (mentionLayout != null) {
                                                                                    id = ResourceIds.postPublishLocationLayout;
                                                                                    ConstraintLayout locationLayout = ViewBindings.findChildViewById(rootView, id);
                                                                                    if (locationLayout != null) {
                                                                                        id = ResourceIds.postPublishVisibilityLayout;
                                                                                        ConstraintLayout visibilityLayout = ViewBindings.findChildViewById(rootView, id);
                                                                                        if (visibilityLayout != null) {
                                                                                            id = ResourceIds.postPublishPermissionLayout;
                                                                                            ConstraintLayout permissionLayout = ViewBindings.findChildViewById(rootView, id);
                                                                                            if (permissionLayout != null) {
                                                                                                id = ResourceIds.postPublishBottomActionLayout;
                                                                                                LinearLayout bottomActionLayout = ViewBindings.findChildViewById(rootView, id);
                                                                                                if (bottomActionLayout != null) {
                                                                                                    id = ResourceIds.postPublishMediaList;
                                                                                                    // The list is only located here; nothing about its
                                                                                                    // contents is checked, so an empty RecyclerView
                                                                                                    // satisfies the lookup.
                                                                                                    RecyclerView mediaRecyclerView = ViewBindings.findChildViewById(rootView, id);
                                                                                                    if (mediaRecyclerView != null) {
                                                                                                        id = ResourceIds.postPublishContentScroll;
                                                                                                        // A NestedScrollView subclass under this id passes
                                                                                                        // as well; any other class fails at this assignment.
                                                                                                        NestedScrollView contentScrollView = ViewBindings.findChildViewById(rootView, id);
                                                                                                        if (contentScrollView != null) {
                                                                                                            id = ResourceIds.postPublishTitle;
                                                                                                            // The remaining lookups are all TextView; a missing
                                                                                                            // one still aborts the whole bind even though every
                                                                                                            // earlier view was found.
                                                                                                            TextView titleView = ViewBindings.findChildViewById(rootView, id);
                                                                                                            if (titleView != null) {
                                                                                                                id = ResourceIds.postPublishSubtitle;
                                                                                                                TextView subtitleView = ViewBindings.findChildViewById(rootView, id);
                                                                                                                if (subtitleView != null) {
                                                                                                                    id = ResourceIds.postPublishCounter;
                                                                                                                    TextView counterView = ViewBindings.findChildViewById(rootView, id);
                                                                                                                    if (counterView != null) {
                                                                                                                        id = ResourceIds.postPublishPublishButton;
                                                                                                                        TextView publishButton = ViewBindings.findChildViewById(rootView, id);
                                                                                                                        if (publishButton != null) {
                                                                                                                            id = ResourceIds.postPublishCancelButton;
                                                                                                                            TextView cancelButton = ViewBindings.findChildViewById(rootView, id);
                                                                                                                            if (cancelButton != null) {
                                                                                                                                id = ResourceIds.postPublishTag;
                                                                                                                                TextView tagView = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                if (tagView != null) {
                                                                                                                                    id = ResourceIds.postPublishHint;
                                                                                                                                    TextView hintView = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                    if (hintView != null) {
                                                                                                                                        id = ResourceIds.postPublishAction;
                                                                                                                                        TextView actionView = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                        // Reaching the body of this innermost check means
                                                                                                                                        // all thirty-three lookups returned non-null.
                                                                                                                                        if (actionView != null) {
                                                                                                                                            // The root is cast to InputTouchDownConstraintLayout
                                                                                                                                            // only here, after every child was found, so a root
                                                                                                                                            // of another class with all children present fails
                                                                                                                                            // with ClassCastException at this point, not at the
                                                                                                                                            // start. Arguments must follow the constructor's
                                                                                                                                            // parameter order exactly.
                                                                                                                                            return new FragmentSocialPostPublishBinding(
                                                                                                                                                    (InputTouchDownConstraintLayout) rootView,
                                                                                                                                                    backgroundMask,
                                                                                                                                                    topDivider,
                                                                                                                                                    bottomDivider,
                                                                                                                                                    overlayView,
                                                                                                                                                    emojiPanel,
                                                                                                                                                    contentEditText,
                                                                                                                                                    backIcon,
                                                                                                                                                    albumIcon,
                                                                                                                                                    cameraIcon,
                                                                                                                                                    emojiIcon,
                                                                                                                                                    topicIcon,
                                                                                                                                                    mentionIcon,
                                                                                                                                                    locationIcon,
                                                                                                                                                    separatorView,
                                                                                                                                                    toolbarLayout,
                                                                                                                                                    mediaToolbarLayout,
                                                                                                                                                    tagLayout,
                                                                                                                                                    topicLayout,
                                                                                                                                                    mentionLayout,
                                                                                                                                                    locationLayout,
                                                                                                                                                    visibilityLayout,
                                                                                                                                                    permissionLayout,
                                                                                                                                                    bottomActionLayout,
                                                                                                                                                    mediaRecyclerView,
                                                                                                                                                    contentScrollView,
                                                                                                                                                    titleView,
                                                                                                                                                    subtitleView,
                                                                                                                                                    counterView,
                                                                                                                                                    publishButton,
                                                                                                                                                    cancelButton,
                                                                                                                                                    tagView,
                                                                                                                                                    hintView,
                                                                                                                                                    actionView
                                                                                                                                            );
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

        // Reached only when some lookup returned null, with id holding that lookup's id.
        // getResourceName turns it into the full resource name in package:type/entry form, and
        // throws Resources.NotFoundException instead if the id is unknown to the root's resources.
        String missingId = rootView.getResources().getResourceName(id);
        // The message carries the resource name, so it identifies exactly which required view was
        // absent.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
