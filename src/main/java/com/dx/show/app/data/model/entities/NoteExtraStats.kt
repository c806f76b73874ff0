/*
 * Groups a note's counters with the viewer's liked, collected and followed flags, all defaulting
 * to zero or false.
 */
package com.dx.show.app.data.model.entities

data class NoteExtraStats(
    val commentCount: Int = 0,
    val likeCount: Int = 0,
    val collectCount: Int = 0,
    val viewCount: Int = 0,
    val shareCount: Int = 0,
    val liked: Boolean = false,
    val collected: Boolean = false,
    val followed: Boolean = false
)
