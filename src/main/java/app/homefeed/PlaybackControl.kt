/*
 * Adds playback state queries and nullable progress and end listeners, each of which receives the
 * control itself.
 */
package app.homefeed

import app.ui.common.FeedItemHandler

interface PlaybackControl : FeedItemHandler {

    fun isPrepared(): Boolean

    fun setOnProgressListener(listener: ((PlaybackControl, Float) -> Unit)?)
    fun setOnPlaybackEndListener(listener: ((PlaybackControl) -> Unit)?)

    fun isPlaying(): Boolean
    fun getProgress(): Float
    fun isMuted(): Boolean

    fun isLooping(): Boolean
    fun isPaused(): Boolean

}
