/*
 * Gives callers typed, ready-found references to the views of the contact detail layout. Either
 * inflate overload builds the tree from LayoutIds.fragmentContactDetail and passes its root to
 * bind. bind looks up seventeen descendants by resource id and constructs the binding only when
 * every one is present. Otherwise it throws, naming the first id it could not find. bind can also
 * be called on its own for a tree that was inflated elsewhere. The binding keeps no state other
 * than these view references.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds;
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dx.show.ui.widgets.AvatarView;

/**
 * Implements ViewBinding so generic code can reach the root through getRoot. The class and all of
 * its fields are final, so a binding never changes which views it refers to.
 */
public final class FragmentContactDetailBinding implements ViewBinding {
    /**
     * Holds the root of the tree as a ConstraintLayout because bind casts the view it receives to
     * that type. getRoot returns this field.
     */
    @NonNull
    public final ConstraintLayout rootView;
    /**
     * Every field below rootView is a descendant found by bind under the ResourceIds entry of the
     * same name. findChildViewById casts its result to the field's declared type, so a layout
     * whose view has another type fails with ClassCastException at that lookup.
     */
    @NonNull
    public final ImageView headerBackIcon;
    @NonNull
    public final AvatarView detailAvatar;
    @NonNull
    public final ImageView detailBadge;
    @NonNull
    public final LinearLayout infoCard;
    @NonNull
    public final FrameLayout mainContainer;
    @NonNull
    public final LinearLayout phoneRow;
    @NonNull
    public final FrameLayout overlayContainer;
    @NonNull
    public final LinearLayout manageRow;
    @NonNull
    public final ConstraintLayout contentScroll;
    @NonNull
    public final ConstraintLayout contentContainer;
    @NonNull
    public final ProgressBar loadingProgress;
    @NonNull
    public final RecyclerView statusList;
    @NonNull
    public final TextView headerTitle;
    @NonNull
    public final TextView infoButton;
    @NonNull
    public final TextView detailName;
    @NonNull
    public final TextView detailPhone;
    @NonNull
    public final TextView detailAddress;

    /**
     * Stores the given views without checking them. bind is what guarantees that each argument was
     * found, so code that calls this constructor directly takes on that guarantee itself.
     */
    public FragmentContactDetailBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView headerBackIcon,
                                        @NonNull AvatarView detailAvatar, @NonNull ImageView detailBadge, @NonNull LinearLayout infoCard, @NonNull FrameLayout mainContainer,
                                        @NonNull LinearLayout phoneRow, @NonNull FrameLayout overlayContainer, @NonNull LinearLayout manageRow,
                                        @NonNull ConstraintLayout contentScroll, @NonNull ConstraintLayout contentContainer, @NonNull ProgressBar loadingProgress,
                                        @NonNull RecyclerView statusList, @NonNull TextView headerTitle, @NonNull TextView infoButton, @NonNull TextView detailName,
                                        @NonNull TextView detailPhone, @NonNull TextView detailAddress) {
        this.rootView = rootView;
        this.headerBackIcon = headerBackIcon;
        this.detailAvatar = detailAvatar;
        this.detailBadge = detailBadge;
        this.infoCard = infoCard;
        this.mainContainer = mainContainer;
        this.phoneRow = phoneRow;
        this.overlayContainer = overlayContainer;
        this.manageRow = manageRow;
        this.contentScroll = contentScroll;
        this.contentContainer = contentContainer;
        this.loadingProgress = loadingProgress;
        this.statusList = statusList;
        this.headerTitle = headerTitle;
        this.infoButton = infoButton;
        this.detailName = detailName;
        this.detailPhone = detailPhone;
        this.detailAddress = detailAddress;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    /**
     * Passes a null parent, so the root receives no layout parameters from a container; use the
     * three-argument form when the parent is known.
     */
    @NonNull
    public static FragmentContactDetailBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, (ViewGroup) null, false);
    }

    /**
     * Always inflates with attachToRoot false so that the returned view is the layout's own root,
     * which bind needs, and not the parent. The parent then only supplies layout parameters, and
     * the root is added to it afterwards if asked. When attachToParent is true, parent must be
     * non-null because addView is called on it.
     */
    @NonNull
    public static FragmentContactDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutIds.fragmentContactDetail, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after any addView, so a missing view throws while the root is already attached
        // to the parent.
        return bind(root);
    }

    /**
     * Each lookup is nested inside the success branch of the one before, and id is overwritten
     * just before it. When a lookup returns null, control falls out of the nest with id still
     * naming that view, and later views are never checked. For example, if detailBadge is absent,
     * headerBackIcon and detailAvatar are found, id holds ResourceIds.detailBadge, and the
     * exception names that resource.
     */
    @NonNull
    public static FragmentContactDetailBinding bind(@NonNull View rootView) {
        // ViewBindings.findChildViewById searches only the descendants of rootView, and returns
        // null when rootView is not a ViewGroup. A root that itself carried one of these ids would
        // therefore not satisfy the lookup.
        int id = ResourceIds.headerBackIcon;
        ImageView headerBackIcon = ViewBindings.findChildViewById(rootView, id);
        if (headerBackIcon != null) {
            id = ResourceIds.detailAvatar;
            AvatarView detailAvatar = ViewBindings.findChildViewById(rootView, id);
            if (detailAvatar != null) {
                id = ResourceIds.detailBadge;
                ImageView detailBadge = ViewBindings.findChildViewById(rootView, id);
                if (detailBadge != null) {
                    id = ResourceIds.infoCard;
                    LinearLayout infoCard = ViewBindings.findChildViewById(rootView, id);
                    if (infoCard != null) {
                        id = ResourceIds.mainContainer;
                        FrameLayout mainContainer = ViewBindings.findChildViewById(rootView, id);
                        if (mainContainer != null) {
                            id = ResourceIds.phoneRow;
                            LinearLayout phoneRow = ViewBindings.findChildViewById(rootView, id);
                            if (phoneRow != null) {
                                id = ResourceIds.overlayContainer;
                                FrameLayout overlayContainer = ViewBindings.findChildViewById(rootView, id);
                                if (overlayContainer != null) {
                                    id = ResourceIds.manageRow;
                                    LinearLayout manageRow = ViewBindings.findChildViewById(rootView, id);
                                    if (manageRow != null) {
                                        id = ResourceIds.contentScroll;
                                        ConstraintLayout contentScroll = ViewBindings.findChildViewById(rootView, id);
                                        if (contentScroll != null) {
                                            id = ResourceIds.contentContainer;
                                            ConstraintLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
                                            if (contentContainer != null) {
                                                id = ResourceIds.loadingProgress;
                                                ProgressBar loadingProgress = ViewBindings.findChildViewById(rootView, id);
                                                if (loadingProgress != null) {
                                                    id = ResourceIds.statusList;
                                                    RecyclerView statusList = ViewBindings.findChildViewById(rootView, id);
                                                    if (statusList != null) {
                                                        id = ResourceIds.headerTitle;
                                                        TextView headerTitle = ViewBindings.findChildViewById(rootView, id);
                                                        if (headerTitle != null) {
                                                            id = ResourceIds.infoButton;
                                                            TextView infoButton = ViewBindings.findChildViewById(rootView, id);
                                                            if (infoButton != null) {
                                                                id = ResourceIds.detailName;
                                                                TextView detailName = ViewBindings.findChildViewById(rootView, id);
                                                                if (detailName != null) {
                                                                    id = ResourceIds.detailPhone;
                                                                    TextView detailPhone = ViewBindings.findChildViewById(rootView, id);
                                                                    if (detailPhone != null) {
                                                                        id = ResourceIds.detailAddress;
                                                                        TextView detailAddress = ViewBindings.findChildViewById(rootView, id);
                                                                        if (detailAddress != null) {
                                                                            // Reached only when all seventeen lookups succeeded.
                                                                            // The cast throws ClassCastException if the layout's
                                                                            // root is not a ConstraintLayout, and that check
                                                                            // happens only after every child was found.
                                                                            return new FragmentContactDetailBinding((ConstraintLayout) rootView, headerBackIcon,
                                                                                    detailAvatar, detailBadge, infoCard, mainContainer, phoneRow,
                                                                                    overlayContainer, manageRow, contentScroll, contentContainer,
                                                                                    loadingProgress, statusList, headerTitle, infoButton, detailName,
                                                                                    detailPhone, detailAddress);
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
        // Runs only when some lookup returned null, since every success path returns above. It
        // turns the numeric id left by the failed lookup into its full resource name for the
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        // A missing view is reported by throwing instead of returning null, so bind and inflate
        // never hand back a partly filled binding.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
