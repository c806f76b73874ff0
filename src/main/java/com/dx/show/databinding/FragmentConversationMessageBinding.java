/*
 * Gives typed access to the conversation message screen: the input bar and its buttons, media,
 * dictation and record panels, two MotionLayouts, toolbar rows, a voice recording overlay, a
 * refreshable message list, empty and error stubs, and title texts. Both inflate methods build the
 * tree from LayoutIds2.fragmentConversationMessage and pass its root to bind. bind looks up
 * twenty-seven children by id in a fixed order, wraps one of them in
 * LayoutConversationDictationBinding, casts the root to InputTouchDownMotionLayout and hands
 * everything to the constructor. A returned instance has every reference set, while the first
 * absent view stops binding with a NullPointerException naming its id.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dx.show.ui.widgets.CommentInputBarView;
import com.dx.show.ui.widgets.ConversationTitleView;
import com.dx.show.ui.widgets.ConversationToolbarLayout;
import com.dx.show.ui.widgets.EmbeddedRefreshLoadLayout;
import com.dx.show.ui.widgets.InputTouchDownMotionLayout;
import com.dx.show.ui.widgets.VoiceRecordingOverlayView;

/**
 * 会话消息页绑定
 */
public final class FragmentConversationMessageBinding implements ViewBinding {
    /**
     * The inflated root itself. bind obtains it by casting the given view rather than by lookup,
     * and getRoot returns it.
     */
    @NonNull
    public final InputTouchDownMotionLayout rootLayout;

    /**
     * Project input widget. Like the other project widgets here (toolbar, voiceOverlay,
     * refreshLayout, titleView), it is cast in bind, so the layout must declare that exact class
     * or a subclass at its id, or binding fails with ClassCastException.
     */
    @NonNull
    public final CommentInputBarView inputBar;

    @NonNull
    public final ImageView attachImage;

    @NonNull
    public final ImageView emojiImage;

    @NonNull
    public final ImageView voiceImage;

    @NonNull
    public final ImageView sendImage;

    @NonNull
    public final FrameLayout mediaPanel;

    @NonNull
    public final FrameLayout dictationFrame;

    @NonNull
    public final LinearLayout toolsLayout;

    /**
     * A nested binding, not a view. bind finds the included view and passes it to
     * LayoutConversationDictationBinding.bind, so this field reaches that layout's own views.
     */
    @NonNull
    public final LayoutConversationDictationBinding dictationLayout;

    @NonNull
    public final FrameLayout recordFrame;

    /**
     * Found by motionTopId and cast to MotionLayout, so the layout must declare a MotionLayout
     * there. motionBottom follows the same rule with its own id.
     */
    @NonNull
    public final MotionLayout motionTop;

    @NonNull
    public final MotionLayout motionBottom;

    @NonNull
    public final FrameLayout panelFrame;

    @NonNull
    public final LinearLayout leftLayout;

    @NonNull
    public final LinearLayout centerLayout;

    @NonNull
    public final LinearLayout rightLayout;

    @NonNull
    public final ConversationToolbarLayout toolbar;

    @NonNull
    public final FrameLayout overlayFrame;

    @NonNull
    public final VoiceRecordingOverlayView voiceOverlay;

    @NonNull
    public final EmbeddedRefreshLoadLayout refreshLayout;

    /**
     * The message list. bind only locates it and sets no adapter or layout manager, so those are
     * left to the caller.
     */
    @NonNull
    public final RecyclerView messageList;

    /**
     * Reference to the stub as it was before any inflation. Inflating a ViewStub replaces it in
     * the hierarchy, so afterwards this field still points to the detached stub, not to the
     * inflated content, and a second inflate on it fails because the stub no longer has a parent.
     * The same holds for errorStub.
     */
    @NonNull
    public final ViewStub emptyStub;

    @NonNull
    public final ViewStub errorStub;

    @NonNull
    public final TextView nameText;

    @NonNull
    public final TextView timeText;

    @NonNull
    public final ConversationTitleView titleView;

    @NonNull
    public final View divider;

    /**
     * Stores the twenty-eight references unchanged without checking them, so the non-null
     * guarantee comes from bind.
     */
    public FragmentConversationMessageBinding(@NonNull InputTouchDownMotionLayout rootLayout,
            @NonNull CommentInputBarView inputBar,
            @NonNull ImageView attachImage,
            @NonNull ImageView emojiImage,
            @NonNull ImageView voiceImage,
            @NonNull ImageView sendImage,
            @NonNull FrameLayout mediaPanel,
            @NonNull FrameLayout dictationFrame,
            @NonNull LinearLayout toolsLayout,
            @NonNull LayoutConversationDictationBinding dictationLayout,
            @NonNull FrameLayout recordFrame,
            @NonNull MotionLayout motionTop,
            @NonNull MotionLayout motionBottom,
            @NonNull FrameLayout panelFrame,
            @NonNull LinearLayout leftLayout,
            @NonNull LinearLayout centerLayout,
            @NonNull LinearLayout rightLayout,
            @NonNull ConversationToolbarLayout toolbar,
            @NonNull FrameLayout overlayFrame,
            @NonNull VoiceRecordingOverlayView voiceOverlay,
            @NonNull EmbeddedRefreshLoadLayout refreshLayout,
            @NonNull RecyclerView messageList,
            @NonNull ViewStub emptyStub,
            @NonNull ViewStub errorStub,
            @NonNull TextView nameText,
            @NonNull TextView timeText,
            @NonNull ConversationTitleView titleView,
            @NonNull View divider) {
        // Plain field copies in parameter order. The class does no work beyond holding these
        // references.
        this.rootLayout = rootLayout;
        this.inputBar = inputBar;
        this.attachImage = attachImage;
        this.emojiImage = emojiImage;
        this.voiceImage = voiceImage;
        this.sendImage = sendImage;
        this.mediaPanel = mediaPanel;
        this.dictationFrame = dictationFrame;
        this.toolsLayout = toolsLayout;
        this.dictationLayout = dictationLayout;
        this.recordFrame = recordFrame;
        this.motionTop = motionTop;
        this.motionBottom = motionBottom;
        this.panelFrame = panelFrame;
        this.leftLayout = leftLayout;
        this.centerLayout = centerLayout;
        this.rightLayout = rightLayout;
        this.toolbar = toolbar;
        this.overlayFrame = overlayFrame;
        this.voiceOverlay = voiceOverlay;
        this.refreshLayout = refreshLayout;
        this.messageList = messageList;
        this.emptyStub = emptyStub;
        this.errorStub = errorStub;
        this.nameText = nameText;
        this.timeText = timeText;
        this.titleView = titleView;
        this.divider = divider;
    }

    /**
     * Narrows ViewBinding's return type so callers get the InputTouchDownMotionLayout without a
     * cast.
     */
    @Override
    @NonNull
    public InputTouchDownMotionLayout getRoot() {
        return rootLayout;
    }

    /**
     * Builds a detached tree by delegating with no parent and no attach, so the root's layout
     * params are not generated against any parent.
     */
    @NonNull
    public static FragmentConversationMessageBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Always inflates with attach false, so parent only supplies layout params. addView then
     * attaches the root only when attachToParent is true, and that case requires a non-null
     * parent.
     */
    @NonNull
    public static FragmentConversationMessageBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutIds2.fragmentConversationMessage, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after any attach, so if a required view is missing the exception arrives with
        // the root already added to parent.
        return bind(root);
    }

    /**
     * root must be the root view of this layout. Every lookup searches its descendants, and the
     * final cast needs an InputTouchDownMotionLayout.
     */
    @NonNull
    public static FragmentConversationMessageBinding bind(@NonNull View root) {
        // id is reassigned before each lookup and tracks the one in progress, so the throw at the
        // end names the first view that was not found. For example, if inputBar and attachImage
        // resolve but emojiImage does not, id still equals ResourceIds.emojiImageId there.
        int id = ResourceIds.inputBarId;
        CommentInputBarView inputBar = (CommentInputBarView) ViewBindings.findChildViewById(root, id);
        // Each found view opens the next nested lookup. A null skips all remaining lookups and
        // falls through to the throw after the nest.
        if (inputBar != null) {
            id = ResourceIds.attachImageId;
            ImageView attachImage = (ImageView) ViewBindings.findChildViewById(root, id);
            if (attachImage != null) {
                id = ResourceIds.emojiImageId;
                ImageView emojiImage = (ImageView) ViewBindings.findChildViewById(root, id);
                if (emojiImage != null) {
                    id = ResourceIds.voiceImageId;
                    ImageView voiceImage = (ImageView) ViewBindings.findChildViewById(root, id);
                    if (voiceImage != null) {
                        id = ResourceIds.sendImageId;
                        ImageView sendImage = (ImageView) ViewBindings.findChildViewById(root, id);
                        if (sendImage != null) {
                            id = ResourceIds.mediaPanelId;
                            FrameLayout mediaPanel = (FrameLayout) ViewBindings.findChildViewById(root, id);
                            if (mediaPanel != null) {
                                id = ResourceIds.mediaFrameId;
                                FrameLayout dictationFrame = (FrameLayout) ViewBindings.findChildViewById(root, id);
                                if (dictationFrame != null) {
                                    id = ResourceIds.toolsLayoutId;
                                    LinearLayout toolsLayout = (LinearLayout) ViewBindings.findChildViewById(root, id);
                                    if (toolsLayout != null) {
                                        id = ResourceIds.dictationLayoutId;
                                        // Kept as an untyped View because it is passed on to the
                                        // nested binding rather than stored directly.
                                        View dictationView = ViewBindings.findChildViewById(root, id);
                                        if (dictationView != null) {
                                            // The nested bind runs while id still holds
                                            // dictationLayoutId. Any exception raised inside it
                                            // comes from LayoutConversationDictationBinding.bind,
                                            // not from the throw at the end of this method.
                                            LayoutConversationDictationBinding dictationLayout =
                                                    LayoutConversationDictationBinding.bind(dictationView);
                                            id = ResourceIds.recordFrameId;
                                            FrameLayout recordFrame = (FrameLayout) ViewBindings.findChildViewById(root, id);
                                            if (recordFrame != null) {
                                                id = ResourceIds.motionTopId;
                                                MotionLayout motionTop = (MotionLayout) ViewBindings.findChildViewById(root, id);
                                                if (motionTop != null) {
                                                    id = ResourceIds.motionBottomId;
                                                    MotionLayout motionBottom =
                                                            (MotionLayout) ViewBindings.findChildViewById(root, id);
                                                    if (motionBottom != null) {
                                                        id = ResourceIds.panelFrameId;
                                                        FrameLayout panelFrame =
                                                                (FrameLayout) ViewBindings.findChildViewById(root, id);
                                                        if (panelFrame != null) {
                                                            id = ResourceIds.leftLayoutId;
                                                            LinearLayout leftLayout =
                                                                    (LinearLayout) ViewBindings.findChildViewById(root, id);
                                                            if (leftLayout != null) {
                                                                id = ResourceIds.centerLayoutId;
                                                                LinearLayout centerLayout =
                                                                        (LinearLayout) ViewBindings.findChildViewById(root, id);
                                                                if (centerLayout != null) {
                                                                    id = ResourceIds.rightLayoutId;
                                                                    LinearLayout rightLayout =
                                                                            (LinearLayout) ViewBindings.findChildViewById(root, id);
                                                                    if (rightLayout != null) {
                                                                        id = ResourceIds.toolbarId;
                                                                        ConversationToolbarLayout toolbar =
                                                                                (ConversationToolbarLayout)
                                                                                        ViewBindings.findChildViewById(root, id);
                                                                        if (toolbar != null) {
                                                                            // The lookup goes only by id, here
                                                                            // messageOverlayFrameId, so the field name alone
                                                                            // does not decide which view is bound.
                                                                            id = ResourceIds.messageOverlayFrameId;
                                                                            FrameLayout overlayFrame =
                                                                                    (FrameLayout) ViewBindings.findChildViewById(root, id);
                                                                            if (overlayFrame != null) {
                                                                                id = ResourceIds.voiceOverlayId;
                                                                                VoiceRecordingOverlayView voiceOverlay =
                                                                                        (VoiceRecordingOverlayView)
                                                                                                ViewBindings.findChildViewById(root, id);
                                                                                if (voiceOverlay != null) {
                                                                                    // Every lookup starts from root, not from a
                                                                                    // previously found view. How views such as
                                                                                    // refreshLayout and messageList are nested inside
                                                                                    // each other therefore does not affect the search.
                                                                                    id = ResourceIds.refreshLayoutId;
                                                                                    EmbeddedRefreshLoadLayout refreshLayout =
                                                                                            (EmbeddedRefreshLoadLayout)
                                                                                                    ViewBindings.findChildViewById(root, id);
                                                                                    if (refreshLayout != null) {
                                                                                        id = ResourceIds.messageListId;
                                                                                        RecyclerView messageList =
                                                                                                (RecyclerView)
                                                                                                        ViewBindings.findChildViewById(root, id);
                                                                                        if (messageList != null) {
                                                                                            id = ResourceIds.emptyStubId;
                                                                                            // Through inflate, bind runs right after the tree is
                                                                                            // built, so both stubs are still in place when they
                                                                                            // are looked up.
                                                                                            ViewStub emptyStub =
                                                                                                    (ViewStub)
                                                                                                            ViewBindings.findChildViewById(root, id);
                                                                                            if (emptyStub != null) {
                                                                                                id = ResourceIds.errorStubId;
                                                                                                ViewStub errorStub =
                                                                                                        (ViewStub)
                                                                                                                ViewBindings.findChildViewById(root, id);
                                                                                                if (errorStub != null) {
                                                                                                    id = ResourceIds.nameTextId;
                                                                                                    TextView nameText =
                                                                                                            (TextView) ViewBindings
                                                                                                                    .findChildViewById(root, id);
                                                                                                    if (nameText != null) {
                                                                                                        id = ResourceIds.timeTextId;
                                                                                                        TextView timeText =
                                                                                                                (TextView) ViewBindings
                                                                                                                        .findChildViewById(root, id);
                                                                                                        if (timeText != null) {
                                                                                                            id = ResourceIds.titleViewId;
                                                                                                            ConversationTitleView titleView =
                                                                                                                    (ConversationTitleView)
                                                                                                                            ViewBindings.findChildViewById(root, id);
                                                                                                            if (titleView != null) {
                                                                                                                id = ResourceIds.dividerId;
                                                                                                                // No cast is made, because findChildViewById already
                                                                                                                // returns View, so any view class at dividerId is
                                                                                                                // accepted.
                                                                                                                View divider =
                                                                                                                        ViewBindings
                                                                                                                                .findChildViewById(root, id);
                                                                                                                // divider is the last required view, and only when
                                                                                                                // it too is present does bind build an instance.
                                                                                                                if (divider != null) {
                                                                                                                    // The root cast happens only after all twenty-seven
                                                                                                                    // children are found, so a wrong root type surfaces
                                                                                                                    // as ClassCastException instead of a missing-view
                                                                                                                    // error.
                                                                                                                    InputTouchDownMotionLayout rootLayout =
                                                                                                                            (InputTouchDownMotionLayout) root;
                                                                                                                    // Arguments must follow the constructor's parameter
                                                                                                                    // order. Neighbours often share a type: four
                                                                                                                    // ImageViews, five FrameLayouts, four LinearLayouts,
                                                                                                                    // two MotionLayouts, two ViewStubs and two
                                                                                                                    // TextViews. A swap among them would still compile
                                                                                                                    // and store the wrong view.
                                                                                                                    return new FragmentConversationMessageBinding(rootLayout,
                                                                                                                            inputBar, attachImage, emojiImage, voiceImage, sendImage,
                                                                                                                            mediaPanel, dictationFrame, toolsLayout, dictationLayout,
                                                                                                                            recordFrame, motionTop, motionBottom, panelFrame,
                                                                                                                            leftLayout, centerLayout, rightLayout, toolbar,
                                                                                                                            overlayFrame, voiceOverlay, refreshLayout, messageList,
                                                                                                                            emptyStub, errorStub, nameText, timeText, titleView,
                                                                                                                            divider);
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
        // Reached only when a lookup returned null. getResourceName turns the remaining id into
        // its package:type/entry name for the message.
        String missingId = root.getResources().getResourceName(id);
        // The unchecked NullPointerException propagates out of bind and through either inflate
        // method to the caller.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
