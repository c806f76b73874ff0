/*
 * Gives the layout LayoutIds2.fragmentSocialDetail one object holding typed references to its root
 * and thirty descendant views, created by inflating that layout or by binding a root already
 * inflated. Both inflate overloads end in bind, which resolves the thirty views one at a time in a
 * fixed order through nested null checks. It then passes them with the root to the constructor,
 * which only stores them. If any lookup returns null, no binding is made and a
 * NullPointerException names the first missing ID; the root itself must be an
 * InputTouchDownConstraintLayout.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dx.show.ui.widgets.AvatarView;
import com.dx.show.ui.widgets.CommentInputBarView;
import com.dx.show.ui.widgets.EmbeddedRefreshLoadLayout;
import com.dx.show.ui.widgets.InputTouchDownConstraintLayout;
import com.dx.show.ui.widgets.TuiEmojiPickerPanelView;

/**
 * Every field is final and marked non-null, and bind creates an instance only after all of them
 * were found, so code holding a binding can read any field without null checks.
 */
public final class FragmentSocialDetailBinding implements ViewBinding {
    /**
     * Returned by getRoot. bind casts the passed root to this class only at the end, after all
     * thirty lookups, so a root of another class still runs through every lookup before failing
     * with ClassCastException.
     */
    @NonNull
    public final InputTouchDownConstraintLayout rootLayout;

    @NonNull
    public final AvatarView avatarView;

    @NonNull
    public final TextView actionText;

    @NonNull
    public final TextView commentCountText;

    @NonNull
    public final CommentInputBarView commentInputBar;

    /**
     * Filled by bind from ResourceIds.detailContentLayout, the first ID looked up.
     */
    @NonNull
    public final ConstraintLayout contentLayout;

    @NonNull
    public final TextView contentText;

    /**
     * Filled from ResourceIds.refreshLayout, the same ID name that FragmentSocialBinding and
     * FragmentSocialLikeUsersBinding use for their refresh layouts; it is looked up right after
     * scrollView.
     */
    @NonNull
    public final EmbeddedRefreshLoadLayout refreshLayout;

    @NonNull
    public final TuiEmojiPickerPanelView emojiPickerPanel;

    @NonNull
    public final TextView footerText;

    @NonNull
    public final ImageView firstIcon;

    @NonNull
    public final FrameLayout firstFrame;

    @NonNull
    public final LinearLayout firstRow;

    @NonNull
    public final RecyclerView firstList;

    @NonNull
    public final ImageView fourthIcon;

    @NonNull
    public final FrameLayout fourthFrame;

    @NonNull
    public final ImageView fifthIcon;

    @NonNull
    public final TextView hintText;

    @NonNull
    public final TextView likeCountText;

    @NonNull
    public final TextView nameText;

    /**
     * Looked up as a descendant of the root like every other view, so where it sits in the
     * layout's nesting does not matter to bind as long as it lies below the root.
     */
    @NonNull
    public final NestedScrollView scrollView;

    @NonNull
    public final RecyclerView secondList;

    @NonNull
    public final TextView shareCountText;

    @NonNull
    public final ImageView secondIcon;

    @NonNull
    public final FrameLayout secondFrame;

    @NonNull
    public final LinearLayout secondRow;

    @NonNull
    public final TextView statusText;

    @NonNull
    public final TextView timeText;

    /**
     * Filled from the view with ResourceIds.secondaryImage, the one ID in the run of five icons
     * not named after its field.
     */
    @NonNull
    public final ImageView thirdIcon;

    @NonNull
    public final FrameLayout thirdFrame;

    @NonNull
    public final RecyclerView thirdList;

    /**
     * Parameters follow bind's lookup order, which differs from the field declaration order. The
     * types repeat heavily: five ImageViews, four FrameLayouts, two LinearLayouts, three
     * RecyclerViews and ten TextViews. Swapping two arguments of one type therefore compiles and
     * binds the wrong view to a field.
     */
    public FragmentSocialDetailBinding(@NonNull InputTouchDownConstraintLayout rootLayout,
            @NonNull ConstraintLayout contentLayout, @NonNull CommentInputBarView commentInputBar,
            @NonNull TuiEmojiPickerPanelView emojiPickerPanel, @NonNull AvatarView avatarView,
            @NonNull ImageView firstIcon, @NonNull ImageView secondIcon, @NonNull ImageView thirdIcon,
            @NonNull ImageView fourthIcon, @NonNull ImageView fifthIcon,
            @NonNull FrameLayout firstFrame, @NonNull FrameLayout secondFrame,
            @NonNull LinearLayout firstRow, @NonNull LinearLayout secondRow,
            @NonNull FrameLayout thirdFrame, @NonNull FrameLayout fourthFrame,
            @NonNull NestedScrollView scrollView, @NonNull EmbeddedRefreshLoadLayout refreshLayout,
            @NonNull RecyclerView firstList, @NonNull RecyclerView secondList,
            @NonNull RecyclerView thirdList, @NonNull TextView nameText,
            @NonNull TextView timeText, @NonNull TextView contentText,
            @NonNull TextView likeCountText, @NonNull TextView commentCountText,
            @NonNull TextView shareCountText, @NonNull TextView statusText,
            @NonNull TextView actionText, @NonNull TextView hintText, @NonNull TextView footerText) {
        // The assignments only store references and check nothing, so the non-null contract of the
        // fields rests on callers such as bind.
        this.rootLayout = rootLayout;
        this.contentLayout = contentLayout;
        this.commentInputBar = commentInputBar;
        this.emojiPickerPanel = emojiPickerPanel;
        this.avatarView = avatarView;
        this.firstIcon = firstIcon;
        this.secondIcon = secondIcon;
        this.thirdIcon = thirdIcon;
        this.fourthIcon = fourthIcon;
        this.fifthIcon = fifthIcon;
        this.firstFrame = firstFrame;
        this.secondFrame = secondFrame;
        this.firstRow = firstRow;
        this.secondRow = secondRow;
        this.thirdFrame = thirdFrame;
        this.fourthFrame = fourthFrame;
        this.scrollView = scrollView;
        this.refreshLayout = refreshLayout;
        this.firstList = firstList;
        this.secondList = secondList;
        this.thirdList = thirdList;
        this.nameText = nameText;
        this.timeText = timeText;
        this.contentText = contentText;
        this.likeCountText = likeCountText;
        this.commentCountText = commentCountText;
        this.shareCountText = shareCountText;
        this.statusText = statusText;
        this.actionText = actionText;
        this.hintText = hintText;
        this.footerText = footerText;
    }

    @Override
    @NonNull
    public InputTouchDownConstraintLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static FragmentSocialDetailBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent container, so the root has no layout params from a parent and is
        // left detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentSocialDetailBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is given only so the inflater can build layout params of the parent's type;
        // attaching is never left to the inflater and is done below when requested.
        View root = inflater.inflate(LayoutIds2.fragmentSocialDetail, parent, false);
        // attachToParent true requires a non-null parent, otherwise addView is invoked on null and
        // throws NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        // The root, attached or not, is bound the same way, so both inflate paths and direct bind
        // calls share one set of lookup rules.
        return bind(root);
    }

    @NonNull
    public static FragmentSocialDetailBinding bind(@NonNull View rootView) {
        // Lookup order matters for the error message. id always holds the ID of the view being
        // sought, and the first null ends the chain, so later views are never searched and only
        // the earliest missing one is reported.
        int id = ResourceIds.detailContentLayout;
        // findChildViewById searches the children of rootView and their descendants but not
        // rootView itself, and returns null when nothing matches. A view found under this ID but
        // of another class fails the cast with ClassCastException instead of taking the
        // missing-view path.
        ConstraintLayout contentLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
        if (contentLayout != null) {
            id = ResourceIds.commentInputBar;
            CommentInputBarView commentInputBar = (CommentInputBarView) ViewBindings.findChildViewById(rootView, id);
            if (commentInputBar != null) {
                id = ResourceIds.emojiPickerPanel;
                TuiEmojiPickerPanelView emojiPickerPanel = (TuiEmojiPickerPanelView) ViewBindings.findChildViewById(rootView, id);
                if (emojiPickerPanel != null) {
                    id = ResourceIds.avatarView;
                    AvatarView avatarView = (AvatarView) ViewBindings.findChildViewById(rootView, id);
                    if (avatarView != null) {
                        id = ResourceIds.firstIcon;
                        // The five icons are resolved first to fifth; each cast to ImageView also
                        // accepts subclasses of ImageView, so any such view under these IDs binds.
                        ImageView firstIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
                        if (firstIcon != null) {
                            id = ResourceIds.secondIcon;
                            ImageView secondIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
                            if (secondIcon != null) {
                                id = ResourceIds.secondaryImage;
                                ImageView thirdIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
                                if (thirdIcon != null) {
                                    id = ResourceIds.fourthIcon;
                                    ImageView fourthIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
                                    if (fourthIcon != null) {
                                        id = ResourceIds.fifthIcon;
                                        ImageView fifthIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
                                        if (fifthIcon != null) {
                                            id = ResourceIds.firstFrame;
                                            // Four FrameLayouts and two LinearLayouts are looked
                                            // up in the interleaved order first frame, second
                                            // frame, first row, second row, third frame, fourth
                                            // frame, and the constructor receives them in that
                                            // same order.
                                            FrameLayout firstFrame = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
                                            if (firstFrame != null) {
                                                id = ResourceIds.secondFrame;
                                                FrameLayout secondFrame = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
                                                if (secondFrame != null) {
                                                    id = ResourceIds.firstRow;
                                                    LinearLayout firstRow = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
                                                    if (firstRow != null) {
                                                        id = ResourceIds.secondRow;
                                                        LinearLayout secondRow = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
                                                        if (secondRow != null) {
                                                            id = ResourceIds.thirdFrame;
                                                            FrameLayout thirdFrame = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
                                                            if (thirdFrame != null) {
                                                                id = ResourceIds.fourthFrame;
                                                                FrameLayout fourthFrame = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
                                                                if (fourthFrame != null) {
                                                                    id = ResourceIds.scrollView;
                                                                    // Looked up before the refresh layout and the three
                                                                    // lists; each is found independently by ID, so bind
                                                                    // does not depend on which of them contains the
                                                                    // others.
                                                                    NestedScrollView scrollView = (NestedScrollView) ViewBindings.findChildViewById(rootView, id);
                                                                    if (scrollView != null) {
                                                                        id = ResourceIds.refreshLayout;
                                                                        EmbeddedRefreshLoadLayout refreshLayout = (EmbeddedRefreshLoadLayout) ViewBindings.findChildViewById(rootView, id);
                                                                        if (refreshLayout != null) {
                                                                            id = ResourceIds.firstList;
                                                                            // The three lists are bound in first, second, third
                                                                            // order from three separately named IDs, and each
                                                                            // must be a RecyclerView or a subclass.
                                                                            RecyclerView firstList = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
                                                                            if (firstList != null) {
                                                                                id = ResourceIds.secondList;
                                                                                RecyclerView secondList = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
                                                                                if (secondList != null) {
                                                                                    id = ResourceIds.thirdList;
                                                                                    RecyclerView thirdList = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
                                                                                    if (thirdList != null) {
                                                                                        // Ten TextView lookups follow, from name through
                                                                                        // footer text; a cast to TextView also accepts its
                                                                                        // subclasses, such as Button or EditText, so such a
                                                                                        // view under one of these IDs binds as well.
                                                                                        id = ResourceIds.nameText;
                                                                                        TextView nameText = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                                                        if (nameText != null) {
                                                                                            id = ResourceIds.timeText;
                                                                                            TextView timeText = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                                                            if (timeText != null) {
                                                                                                id = ResourceIds.contentText;
                                                                                                TextView contentText = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                                                                if (contentText != null) {
                                                                                                    id = ResourceIds.likeCountText;
                                                                                                    TextView likeCountText = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                                                                    if (likeCountText != null) {
                                                                                                        id = ResourceIds.commentCountText;
                                                                                                        TextView commentCountText = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                                                                        if (commentCountText != null) {
                                                                                                            id = ResourceIds.shareCountText;
                                                                                                            TextView shareCountText = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                                                                            if (shareCountText != null) {
                                                                                                                id = ResourceIds.statusText;
                                                                                                                TextView statusText = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                                                                                if (statusText != null) {
                                                                                                                    id = ResourceIds.actionText;
                                                                                                                    TextView actionText = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                                                                                    if (actionText != null) {
                                                                                                                        id = ResourceIds.hintText;
                                                                                                                        TextView hintText = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                                                                                        if (hintText != null) {
                                                                                                                            id = ResourceIds.footerText;
                                                                                                                            TextView footerText = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                                                                                            if (footerText != null) {
                                                                                                                                // Reached only after all thirty lookups returned
                                                                                                                                // non-null; the arguments are given in the
                                                                                                                                // constructor's parameter order, with the root cast
                                                                                                                                // here to InputTouchDownConstraintLayout.
                                                                                                                                return new FragmentSocialDetailBinding((InputTouchDownConstraintLayout) rootView, contentLayout,
                                                                                                                                        commentInputBar, emojiPickerPanel, avatarView, firstIcon, secondIcon,
                                                                                                                                        thirdIcon, fourthIcon, fifthIcon, firstFrame, secondFrame, firstRow,
                                                                                                                                        secondRow, thirdFrame, fourthFrame, scrollView, refreshLayout,
                                                                                                                                        firstList, secondList, thirdList, nameText, timeText, contentText,
                                                                                                                                        likeCountText, commentCountText, shareCountText, statusText, actionText,
                                                                                                                                        hintText, footerText);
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
        // For example, if the first twelve views are found, through firstRow, but the lookup for
        // secondRow returns null, id still holds ResourceIds.secondRow. The message then carries
        // that view's full resource name. getResourceName itself throws
        // Resources.NotFoundException for an ID the resources do not know.
        String missingId = rootView.getResources().getResourceName(id);
        // A NullPointerException is thrown instead of returning null, which keeps the non-null
        // return annotation of bind true on every path that returns.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
