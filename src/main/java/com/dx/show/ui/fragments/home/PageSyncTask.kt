package com.dx.show.ui.fragments.home

// Starts playback at the given page once the pager has settled on it and it is not already selected.
internal class PageSyncTask(
    private val fragment: ShortDramaPlayerFragment,
    private val position: Int
) : Runnable {
    override fun run() {
        // Runs later, so the fragment may be detached or the pager moved on; skipping the selected
        // page avoids restarting playback.
        if (fragment.isAdded && fragment.view != null && ShortDramaPlayerFragment.getBinding(fragment).pager.getCurrentItem() == position && ShortDramaPlayerFragment.getSelectedPosition(
                fragment
            ) != position
        ) {
            ShortDramaPlayerFragment.playAtStatic(fragment, position)
        }
    }
}
