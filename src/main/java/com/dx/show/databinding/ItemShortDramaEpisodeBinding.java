/*
 * Binds one episode item of a short drama episode list: a ConstraintLayout root with a Lottie
 * animation view and an episode TextView. inflate builds the root from item_short_drama_episode
 * and passes it to bind. bind requires both children by id and throws on the first one missing.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;

public final class ItemShortDramaEpisodeBinding implements ViewBinding {

    /** item 根容器 */
    @NonNull
    public final ConstraintLayout rootView;

    /**
     * Resolved from episode_animation. The typed lookup casts it, so a view of another type under
     * that id throws ClassCastException.
     */
    @NonNull
    public final LottieAnimationView animation;

    @NonNull
    public final TextView episodeText;

    public ItemShortDramaEpisodeBinding(
        @NonNull ConstraintLayout rootView,
        @NonNull LottieAnimationView animation,
        @NonNull TextView episodeText
    ) {
        this.rootView = rootView;
        this.animation = animation;
        this.episodeText = episodeText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemShortDramaEpisodeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemShortDramaEpisodeBinding inflate(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent,
        boolean attachToParent
    ) {
        int layoutId = LayoutIds2.item_short_drama_episode;
        // Not attached during inflation, so bind receives the item root and not parent.
        View root = inflater.inflate(layoutId, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemShortDramaEpisodeBinding bind(@NonNull View root) {
        // The animation is checked before the text, so when both are missing the exception names
        // the animation's resource.
        int animationId = ResourceIds.episode_animation;
        LottieAnimationView animation = ViewBindings.findChildViewById(root, animationId);
        if (animation == null) {
            throw new NullPointerException(
                "Missing required view with ID: " + root.getResources().getResourceName(animationId)
            );
        }

        int episodeTextId = ResourceIds.episode_text;
        TextView episodeText = ViewBindings.findChildViewById(root, episodeTextId);
        if (episodeText == null) {
            throw new NullPointerException(
                "Missing required view with ID: " + root.getResources().getResourceName(episodeTextId)
            );
        }

        // root must be a ConstraintLayout, or this cast throws after both lookups have passed.
        return new ItemShortDramaEpisodeBinding(
            (ConstraintLayout) root,
            animation,
            episodeText
        );
    }
}
