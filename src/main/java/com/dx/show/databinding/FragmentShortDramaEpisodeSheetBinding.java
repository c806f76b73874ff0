/*
 * Binds the episode-sheet layout, whose root is a CoordinatorLayout, to typed fields. Inflation
 * delegates to bind, which first finds the included episode dialog and wraps it in its own
 * DialogShortDramaEpisodeBinding. It then finds content_view. A missing view ends the lookups, and
 * bind throws with that view's resource name.
 */
package com.dx.show.databinding;

import com.dx.show.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentShortDramaEpisodeSheetBinding implements ViewBinding {
    @NonNull
    public final CoordinatorLayout rootView;

    /**
     * Holds the nested binding for the included dialog, not the dialog's root view, so callers
     * reach its children through this object.
     */
    @NonNull
    public final DialogShortDramaEpisodeBinding episodeDialog;

    @NonNull
    public final View contentView;

    public FragmentShortDramaEpisodeSheetBinding(@NonNull CoordinatorLayout rootView,
            @NonNull DialogShortDramaEpisodeBinding episodeDialog, @NonNull View contentView) {
        this.rootView = rootView;
        this.episodeDialog = episodeDialog;
        this.contentView = contentView;
    }

    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentShortDramaEpisodeSheetBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentShortDramaEpisodeSheetBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The root is inflated detached, with parent used only for layout params; attachToParent
        // adds it below and then needs a non-null parent.
        View root = inflater.inflate(R.layout.fragment_short_drama_episode_sheet, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentShortDramaEpisodeSheetBinding bind(@NonNull View rootView) {
        // A missing view breaks out with its id, which the exception below reports.
        int id;
        missingId: {
            // Found as a plain View because the next step builds the included layout's binding
            // from it.
            id = R.id.episode_dialog;
            View episodeDialog = ViewBindings.findChildViewById(rootView, id);
            if (episodeDialog == null) {
                break missingId;
            }
            // Built before content_view is looked up, so this nested bind runs even if
            // content_view turns out to be missing.
            DialogShortDramaEpisodeBinding binding_episodeDialog = DialogShortDramaEpisodeBinding.bind(episodeDialog);

            id = R.id.content_view;
            View contentView = ViewBindings.findChildViewById(rootView, id);
            if (contentView == null) {
                break missingId;
            }

            // Both lookups passed here; the cast needs the inflated root to be a
            // CoordinatorLayout.
            return new FragmentShortDramaEpisodeSheetBinding((CoordinatorLayout) rootView, binding_episodeDialog,
                    contentView);
        }
        // id still holds the failed lookup's id, either episode_dialog or content_view, which is
        // turned into its resource name here.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
