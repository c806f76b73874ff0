/*
 * Binds the dialog_short_drama_episode layout, whose root is a ConstraintLayout holding a cover
 * card, two images, nested layouts, a RecyclerView, two scroll views, five TextViews and a
 * divider. inflate() creates the tree and passes its root to bind(), which resolves fifteen
 * descendants by id in a fixed order and stops with a NullPointerException at the first that is
 * absent. Fields are final and set only by the constructor.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class DialogShortDramaEpisodeBinding implements ViewBinding {
    /**
     * Returned by getRoot(); bind() sets it to the same object as contentLayout.
     */
    @NonNull
    public final ConstraintLayout rootLayout;

    @NonNull
    public final CardView coverCardView;

    @NonNull
    public final ImageView coverImageView;

    @NonNull
    public final ImageView posterImageView;

    @NonNull
    public final ConstraintLayout infoLayout;

    /**
     * Not a child lookup: bind() fills it with the root itself, cast after the first four lookups.
     */
    @NonNull
    public final ConstraintLayout contentLayout;

    @NonNull
    public final LinearLayout firstListLayout;

    @NonNull
    public final LinearLayout secondListLayout;

    /**
     * Only the view reference is held; this class sets no adapter or layout manager on it.
     */
    @NonNull
    public final RecyclerView episodeRecyclerView;

    @NonNull
    public final HorizontalScrollView tagScrollView;

    @NonNull
    public final NestedScrollView episodeScrollView;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView subtitleText;

    @NonNull
    public final TextView countText;

    @NonNull
    public final TextView timeText;

    @NonNull
    public final TextView statusText;

    @NonNull
    public final View dividerView;

    /**
     * Parameter order matches the call in bind(); there the first and sixth arguments are the same
     * root view.
     */
    public DialogShortDramaEpisodeBinding(@NonNull ConstraintLayout rootLayout,
            @NonNull CardView coverCardView,
            @NonNull ImageView coverImageView,
            @NonNull ImageView posterImageView,
            @NonNull ConstraintLayout infoLayout,
            @NonNull ConstraintLayout contentLayout,
            @NonNull LinearLayout firstListLayout,
            @NonNull LinearLayout secondListLayout,
            @NonNull RecyclerView episodeRecyclerView,
            @NonNull HorizontalScrollView tagScrollView,
            @NonNull NestedScrollView episodeScrollView,
            @NonNull TextView titleText,
            @NonNull TextView subtitleText,
            @NonNull TextView countText,
            @NonNull TextView timeText,
            @NonNull TextView statusText,
            @NonNull View dividerView) {
        this.rootLayout = rootLayout;
        this.coverCardView = coverCardView;
        this.coverImageView = coverImageView;
        this.posterImageView = posterImageView;
        this.infoLayout = infoLayout;
        this.contentLayout = contentLayout;
        this.firstListLayout = firstListLayout;
        this.secondListLayout = secondListLayout;
        this.episodeRecyclerView = episodeRecyclerView;
        this.tagScrollView = tagScrollView;
        this.episodeScrollView = episodeScrollView;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.countText = countText;
        this.timeText = timeText;
        this.statusText = statusText;
        this.dividerView = dividerView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static DialogShortDramaEpisodeBinding inflate(@NonNull LayoutInflater inflater) {
        // Uses no parent and no attachment, so the root is created detached and without container
        // layout parameters.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogShortDramaEpisodeBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so the call yields the inflated root, not the parent, before
        // bind() runs.
        View root = inflater.inflate(LayoutIds2.dialog_short_drama_episode, parent, false);
        // True with a null parent makes addView run on null and throw NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogShortDramaEpisodeBinding bind(@NonNull View rootView) {
        // Tracks the id most recently looked up; after a break it names the first missing view,
        // e.g. rv_episode when the six lookups before it succeeded.
        int id;
        // Each missing child view breaks out to the exception below.
        missingId: {
            id = ResourceIds.card_cover;
            // findChildViewById is generic, so the assignment casts its result; a view with this
            // id of another type throws ClassCastException instead of taking the missing-view
            // path.
            CardView coverCardView = ViewBindings.findChildViewById(rootView, id);
            if (coverCardView == null) break missingId;

            id = ResourceIds.iv_cover;
            ImageView coverImageView = ViewBindings.findChildViewById(rootView, id);
            if (coverImageView == null) break missingId;

            id = ResourceIds.iv_poster;
            ImageView posterImageView = ViewBindings.findChildViewById(rootView, id);
            if (posterImageView == null) break missingId;

            id = ResourceIds.cl_info;
            ConstraintLayout infoLayout = ViewBindings.findChildViewById(rootView, id);
            if (infoLayout == null) break missingId;

            // The root layout itself also fills the contentLayout field.
            ConstraintLayout contentLayout = (ConstraintLayout) rootView;

            // The root cast just above happens before the remaining eleven lookups, so a root of
            // the wrong type fails with ClassCastException before any later missing view can be
            // reported.
            id = ResourceIds.ll_first_list;
            LinearLayout firstListLayout = ViewBindings.findChildViewById(rootView, id);
            if (firstListLayout == null) break missingId;

            id = ResourceIds.ll_second_list;
            LinearLayout secondListLayout = ViewBindings.findChildViewById(rootView, id);
            if (secondListLayout == null) break missingId;

            id = ResourceIds.rv_episode;
            RecyclerView episodeRecyclerView = ViewBindings.findChildViewById(rootView, id);
            if (episodeRecyclerView == null) break missingId;

            id = ResourceIds.hsv_tag;
            HorizontalScrollView tagScrollView = ViewBindings.findChildViewById(rootView, id);
            if (tagScrollView == null) break missingId;

            id = ResourceIds.nsv_episode;
            NestedScrollView episodeScrollView = ViewBindings.findChildViewById(rootView, id);
            if (episodeScrollView == null) break missingId;

            id = ResourceIds.tv_episode_title;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) break missingId;

            id = ResourceIds.tv_episode_subtitle;
            TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) break missingId;

            id = ResourceIds.tv_episode_count;
            TextView countText = ViewBindings.findChildViewById(rootView, id);
            if (countText == null) break missingId;

            id = ResourceIds.tv_episode_time;
            TextView timeText = ViewBindings.findChildViewById(rootView, id);
            if (timeText == null) break missingId;

            id = ResourceIds.tv_episode_status;
            TextView statusText = ViewBindings.findChildViewById(rootView, id);
            if (statusText == null) break missingId;

            // Typed as a plain View, so any widget carrying view_episode_divider satisfies this
            // lookup.
            id = ResourceIds.view_episode_divider;
            View dividerView = ViewBindings.findChildViewById(rootView, id);
            if (dividerView == null) break missingId;

            // contentLayout is passed twice, first as the root returned by getRoot() and again for
            // the contentLayout field.
            return new DialogShortDramaEpisodeBinding(contentLayout, coverCardView,
                    coverImageView, posterImageView, infoLayout, contentLayout, firstListLayout,
                    secondListLayout, episodeRecyclerView, tagScrollView, episodeScrollView, titleText,
                    subtitleText, countText, timeText, statusText, dividerView);
        }
        // getResourceName expands the stored id into its full package:type/entry name for the
        // message.
        throw new NullPointerException("Missing required view with ID: "
                .concat(rootView.getResources().getResourceName(id)));
    }
}
