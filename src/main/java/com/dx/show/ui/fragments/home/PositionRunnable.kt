/*
 * Deferred page selection that is skipped if content generation changed or the fragment lost its
 * view; when a current item existed, it records the target's cache key first.
 */
package com.dx.show.ui.fragments.home

import app.model.ShortDramaItem
import app.model.buildCacheKey

class PositionRunnable(
    private val contentToken: Int,
    private val f: ShortDramaPlayerFragment,
    private val currentItem: ShortDramaItem?,
    private val item: ShortDramaItem,
    private val position: Int
) : Runnable {
    override fun run() {
        if (contentToken != f.contentGeneration || !f.isAdded || f.view == null) return
        if (currentItem != null) {
            f.expectedVideoKey = item.buildCacheKey(item.videoUrl)
        }
        f.selectPositionFromFragment(position)
    }
}
