/*
 * Holds one saved playback position for a short-drama episode, with progress and duration in
 * milliseconds.
 */
package com.dx.show.app.data.model.entities

data class ShortDramaCachedProgress(
    val id: Long = 0L,
    val episodeVideoId: Long = 0L,
    val episodeNo: Int = 0,
    val progressMs: Int = 0,
    val durationMs: Int = 0,
    val updatedAt: Long = 0L,
)
