package com.dx.show.ui.fragments.home

import app.model.ShortDramaItem

// Plays the given page only if the request is still the latest one and the page still shows the same episode.
internal class PreviewSourceTask(
    private val requestId: Int,
    private val fragment: ShortDramaPlayerFragment,
    private val position: Int,
    private val item: ShortDramaItem,
    private val index: Int
) : Runnable {
    override fun run() {
        // Runs later, so a changed comment request id, a detached fragment, or a page now showing
        // another item or index makes this a no-op.
        if (requestId == ShortDramaPlayerFragment.getCommentRequestId(fragment) && fragment.isAdded && fragment.view != null && ShortDramaPlayerFragment.checkSameEpisodeAt(
                fragment,
                position,
                item.id,
                index
            )
        ) {
            ShortDramaPlayerFragment.playAtStatic(fragment, position)
        }
    }
}
