/*
 * Listener for an external player's progress, scrolling and visibility; onScrollStateChanged
 * defaults to doing nothing.
 */
package app.ui.common

/**
 * 外部播放器状态监听。
 */
interface PlaybackListener {
    fun onPlaybackProgress(playbackFraction: Float)
    fun onScrollStateChanged(scrolling: Boolean) = Unit
    fun onVisibilityChanged(
        isPlaybackVisible: Boolean,
        isListVisible: Boolean,
        canSwitchToList: Boolean,
        playbackFraction: Float,
    )
}
