/*
 * Gives typed access to the views of the conversation media preview layout: an image, several
 * frames, play and progress controls, time and caption texts and a ViewPager2. Both inflate
 * methods build the tree from LayoutIds2.fragmentConversationMediaPreview and pass its root to
 * bind. bind looks up sixteen child views by id in a fixed order, casts the root to
 * ConstraintLayout and hands all seventeen views to the constructor. Binding either yields an
 * instance with every reference set or throws at the first absent view, so callers need no null
 * checks afterwards. An instance holds only these final references and does nothing else with the
 * views.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.dx.show.ui.widgets.PlaybackDisplayView;

/**
 * 会话媒体预览页绑定
 */
public final class FragmentConversationMediaPreviewBinding implements ViewBinding {
    /**
     * The inflated root itself. bind gets it by casting the view it was given, not by a lookup,
     * and getRoot returns it.
     */
    @NonNull
    public final ConstraintLayout rootLayout;

    @NonNull
    public final ImageView previewImage;

    @NonNull
    public final FrameLayout mediaFrame;

    @NonNull
    public final FrameLayout overlayFrame;

    @NonNull
    public final FrameLayout controlsFrame;

    @NonNull
    public final LinearLayout controlsLayout;

    @NonNull
    public final ImageView playIcon;

    /**
     * Project widget rather than a framework view. The cast in bind needs the layout to declare
     * this class or a subclass at playbackViewId, otherwise binding fails with ClassCastException.
     */
    @NonNull
    public final PlaybackDisplayView playbackView;

    @NonNull
    public final ProgressBar loadingBar;

    @NonNull
    public final ProgressBar bufferingBar;

    /**
     * AppCompat seek bar rather than the plain framework one, so the layout must declare an
     * AppCompatSeekBar or a subclass at seekBarId for the cast in bind to succeed.
     */
    @NonNull
    public final AppCompatSeekBar seekBar;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView durationText;

    @NonNull
    public final TextView currentTimeText;

    @NonNull
    public final TextView counterText;

    @NonNull
    public final TextView captionText;

    @NonNull
    public final ViewPager2 pager;

    /**
     * Stores the given references unchanged and does not check them, so the non-null guarantee
     * comes from bind rather than from here.
     */
    public FragmentConversationMediaPreviewBinding(@NonNull ConstraintLayout rootLayout,
            @NonNull ImageView previewImage,
            @NonNull FrameLayout mediaFrame,
            @NonNull FrameLayout overlayFrame,
            @NonNull FrameLayout controlsFrame,
            @NonNull LinearLayout controlsLayout,
            @NonNull ImageView playIcon,
            @NonNull PlaybackDisplayView playbackView,
            @NonNull ProgressBar loadingBar,
            @NonNull ProgressBar bufferingBar,
            @NonNull AppCompatSeekBar seekBar,
            @NonNull TextView titleText,
            @NonNull TextView durationText,
            @NonNull TextView currentTimeText,
            @NonNull TextView counterText,
            @NonNull TextView captionText,
            @NonNull ViewPager2 pager) {
        this.rootLayout = rootLayout;
        this.previewImage = previewImage;
        this.mediaFrame = mediaFrame;
        this.overlayFrame = overlayFrame;
        this.controlsFrame = controlsFrame;
        this.controlsLayout = controlsLayout;
        this.playIcon = playIcon;
        this.playbackView = playbackView;
        this.loadingBar = loadingBar;
        this.bufferingBar = bufferingBar;
        this.seekBar = seekBar;
        this.titleText = titleText;
        this.durationText = durationText;
        this.currentTimeText = currentTimeText;
        this.counterText = counterText;
        this.captionText = captionText;
        this.pager = pager;
    }

    /**
     * Satisfies ViewBinding with a narrowed return type, so callers get the ConstraintLayout
     * without a cast.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    /**
     * Builds a detached tree by delegating with no parent and no attach, so no parent-supplied
     * layout params are generated for the root.
     */
    @NonNull
    public static FragmentConversationMediaPreviewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Always inflates with attach false, so parent only supplies layout params. addView then
     * attaches the root only when attachToParent is true, and that case requires a non-null
     * parent.
     */
    @NonNull
    public static FragmentConversationMediaPreviewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutIds2.fragmentConversationMediaPreview, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after any attach, so a layout missing a required view throws while the root
        // may already be inside parent.
        return bind(root);
    }

    /**
     * root must be the root view of this layout. Every lookup searches its descendants, and the
     * final cast needs a ConstraintLayout.
     */
    @NonNull
    public static FragmentConversationMediaPreviewBinding bind(@NonNull View root) {
        // id always holds the id of the lookup in progress, so on failure it is left at the first
        // absent view and the exception names that view. For example, if previewImage and
        // mediaFrame are found but overlayFrame is not, id is still ResourceIds.overlayFrameId
        // when control reaches the throw.
        int id = ResourceIds.previewImageId;
        ImageView previewImage = (ImageView) ViewBindings.findChildViewById(root, id);
        // Each successful check opens the next nested lookup. The first null skips every later
        // lookup and falls straight to the throw after the nest.
        if (previewImage != null) {
            id = ResourceIds.mediaFrameId;
            FrameLayout mediaFrame = (FrameLayout) ViewBindings.findChildViewById(root, id);
            if (mediaFrame != null) {
                id = ResourceIds.overlayFrameId;
                FrameLayout overlayFrame = (FrameLayout) ViewBindings.findChildViewById(root, id);
                if (overlayFrame != null) {
                    id = ResourceIds.controlsFrameId;
                    FrameLayout controlsFrame = (FrameLayout) ViewBindings.findChildViewById(root, id);
                    if (controlsFrame != null) {
                        id = ResourceIds.controlsLayoutId;
                        LinearLayout controlsLayout = (LinearLayout) ViewBindings.findChildViewById(root, id);
                        if (controlsLayout != null) {
                            id = ResourceIds.playIconId;
                            ImageView playIcon = (ImageView) ViewBindings.findChildViewById(root, id);
                            if (playIcon != null) {
                                id = ResourceIds.playbackViewId;
                                PlaybackDisplayView playbackView =
                                        (PlaybackDisplayView) ViewBindings.findChildViewById(root, id);
                                if (playbackView != null) {
                                    id = ResourceIds.loadingBarId;
                                    ProgressBar loadingBar = (ProgressBar) ViewBindings.findChildViewById(root, id);
                                    if (loadingBar != null) {
                                        id = ResourceIds.bufferingBarId;
                                        ProgressBar bufferingBar = (ProgressBar) ViewBindings.findChildViewById(root, id);
                                        if (bufferingBar != null) {
                                            id = ResourceIds.seekBarId;
                                            AppCompatSeekBar seekBar =
                                                    (AppCompatSeekBar) ViewBindings.findChildViewById(root, id);
                                            if (seekBar != null) {
                                                id = ResourceIds.titleTextId;
                                                TextView titleText = (TextView) ViewBindings.findChildViewById(root, id);
                                                if (titleText != null) {
                                                    id = ResourceIds.durationTextId;
                                                    TextView durationText = (TextView) ViewBindings.findChildViewById(root, id);
                                                    if (durationText != null) {
                                                        id = ResourceIds.currentTimeTextId;
                                                        TextView currentTimeText =
                                                                (TextView) ViewBindings.findChildViewById(root, id);
                                                        if (currentTimeText != null) {
                                                            id = ResourceIds.counterTextId;
                                                            TextView counterText =
                                                                    (TextView) ViewBindings.findChildViewById(root, id);
                                                            if (counterText != null) {
                                                                id = ResourceIds.captionTextId;
                                                                TextView captionText =
                                                                        (TextView) ViewBindings.findChildViewById(root, id);
                                                                if (captionText != null) {
                                                                    id = ResourceIds.pagerId;
                                                                    // pager is the last required view, and only when it
                                                                    // too is present does bind build an instance.
                                                                    ViewPager2 pager = (ViewPager2) ViewBindings.findChildViewById(root, id);
                                                                    if (pager != null) {
                                                                        // The root cast comes only after all sixteen
                                                                        // children are found, so a wrong root type surfaces
                                                                        // as ClassCastException instead of a missing-view
                                                                        // error.
                                                                        ConstraintLayout rootLayout = (ConstraintLayout) root;
                                                                        return new FragmentConversationMediaPreviewBinding(rootLayout,
                                                                                previewImage, mediaFrame, overlayFrame,
                                                                                controlsFrame, controlsLayout,
                                                                                playIcon, playbackView, loadingBar,
                                                                                bufferingBar, seekBar, titleText,
                                                                                durationText, currentTimeText, counterText,
                                                                                captionText, pager);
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
        // Reached only when some lookup returned null. getResourceName turns the remaining id into
        // its package:type/entry name for the message.
        String missingId = root.getResources().getResourceName(id);
        // The unchecked NullPointerException propagates out of bind and through either inflate
        // method to the caller.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
