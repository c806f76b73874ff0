/*
 * Holds one episode's data as an immutable data class in which every field has a default.
 */
package com.dx.show.app.data.model.entities

/**
 * Ids, counts and like or favorite flags default to null, but media numbers and progress default
 * to zero, so a missing number reads as zero.
 */
data class DramaEpisodeVO(
    val id: Long? = null,
    val dramaId: Long? = null,
    val episodeNo: Int = 0,
    val episodeTitle: String? = null,
    val videoUrl: String? = null,
    val coverUrl: String? = null,
    val durationMs: Int = 0,
    val width: Int = 0,
    val height: Int = 0,
    val sizeBytes: Long = 0L,
    val transcodeStatus: Int = 0,
    val likeCount: Long? = null,
    val commentCount: Long? = null,
    val favoriteCount: Long? = null,
    val liked: Boolean? = null,
    val favorited: Boolean? = null,
    val current: Boolean = false,
    val watched: Boolean = false,
    val progressMs: Int = 0
)
