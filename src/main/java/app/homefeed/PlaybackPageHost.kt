package app.homefeed

import app.ui.common.Refreshable

/**
 * Host of a playback page; the page reports through its refresh listener once its first items
 * are shown.
 */
interface PlaybackPageHost : Refreshable {
    fun onPlaybackInitialized()

    override fun onRefresh() = onPlaybackInitialized()
}
