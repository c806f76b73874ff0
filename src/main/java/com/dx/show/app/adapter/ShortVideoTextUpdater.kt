package com.dx.show.app.adapter

import com.dx.show.app.adapter.FeedVideoPagerAdapter.ShortVideoFeedViewHolder

internal class ShortVideoTextUpdater(
    private val holder: ShortVideoFeedViewHolder,
    private val expectedLocation: String,
    private val location: String?
) : Runnable {
    /**
     * Applies a location result only if the holder still waits for expectedLocation.
     */
    override fun run() {
        // Skip stale results once the holder is waiting for another value
        if (holder.getPendingLocation() != expectedLocation) return
        // Null or blank hides the location rather than showing empty text.
        if (location.isNullOrBlank()) holder.hideLocation()
        else holder.setLocationText(location)
    }
}
