/*
 * Holds one media item of a moment as immutable values, with a default for every field so an
 * instance can be built with no arguments.
 */
package com.dx.show.app.data.model.entities

data class UserMomentMediaVO(
    val id: Long? = null,
    val mediaType: Int = 0,
    val mediaUrl: String? = null,
    val coverUrl: String? = null,
    val width: Int = 0,
    val height: Int = 0,
    val durationMs: Int = 0,
    val sizeBytes: Long = 0,
    val sort: Int = 0,
)
