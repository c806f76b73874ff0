/*
 * Binds the short-drama player layout, rooted in a CoordinatorLayout, to typed fields. inflate
 * passes the inflated root to bind. bind finds player_container, then the included episode dialog,
 * which it wraps in a DialogShortDramaEpisodeBinding, then content_view and pager. The first
 * missing view stops the lookups and causes an exception with its resource name.
 */
package com.dx.show.databinding;

import com.dx.show.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

public final class FragmentShortDramaPlayerBinding implements ViewBinding {
    @NonNull
    public final CoordinatorLayout rootView;

    @NonNull
    public final FrameLayout playerContainer;

    /**
     * Stores the nested binding built from the included dialog, so its children are reached
     * through this object rather than a raw view.
     */
    @NonNull
    public final DialogShortDramaEpisodeBinding episodeDialog;

    @NonNull
    public final View contentView;

    @NonNull
    public final ViewPager2 pager;

    public FragmentShortDramaPlayerBinding(@NonNull CoordinatorLayout rootView,
            @NonNull FrameLayout playerContainer, @NonNull DialogShortDramaEpisodeBinding episodeDialog,
            @NonNull View contentView, @NonNull ViewPager2 pager) {
        this.rootView = rootView;
        this.playerContainer = playerContainer;
        this.episodeDialog = episodeDialog;
        this.contentView = contentView;
        this.pager = pager;
    }

    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentShortDramaPlayerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentShortDramaPlayerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false; parent only provides layout params, and a requested attach
        // happens below with a non-null parent.
        View root = inflater.inflate(R.layout.fragment_short_drama_player, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentShortDramaPlayerBinding bind(@NonNull View rootView) {
        // A missing view breaks out with its id, which the exception below reports.
        int id;
        missingId: {
            id = R.id.player_container;
            FrameLayout playerContainer = ViewBindings.findChildViewById(rootView, id);
            if (playerContainer == null) {
                break missingId;
            }

            // Found as a plain View and bound at the next step, so a missing include is reported
            // here by its own id.
            id = R.id.episode_dialog;
            View episodeDialog = ViewBindings.findChildViewById(rootView, id);
            if (episodeDialog == null) {
                break missingId;
            }
            // Built before content_view and pager are looked up, so this nested bind runs even
            // when one of those is missing.
            DialogShortDramaEpisodeBinding binding_episodeDialog = DialogShortDramaEpisodeBinding.bind(episodeDialog);

            id = R.id.content_view;
            View contentView = ViewBindings.findChildViewById(rootView, id);
            if (contentView == null) {
                break missingId;
            }

            id = R.id.pager;
            // The declared ViewPager2 type casts the found view, so a different class under this
            // id throws ClassCastException.
            ViewPager2 pager = ViewBindings.findChildViewById(rootView, id);
            if (pager == null) {
                break missingId;
            }

            // Reached only when all four lookups succeed; the root must be a CoordinatorLayout for
            // this cast.
            return new FragmentShortDramaPlayerBinding((CoordinatorLayout) rootView, playerContainer,
                    binding_episodeDialog, contentView, pager);
        }
        // id still holds whichever of the four lookups failed first, converted here to its
        // resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
