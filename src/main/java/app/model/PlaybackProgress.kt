/*
 * Records a media item's playback position and duration in milliseconds, with every field
 * defaulting to empty or zero.
 */
package app.model

data class PlaybackProgress(
    val mediaKey: String = "",
    val positionMs: Long = 0L,
    val durationMs: Long = 0L
)
