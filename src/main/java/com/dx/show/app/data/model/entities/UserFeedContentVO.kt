/*
 * Wraps one feed entry: contentType is an integer code, and video or live may be null; the default
 * entry has type 0 and neither.
 */
package com.dx.show.app.data.model.entities

data class UserFeedContentVO(
    val contentType: Int = 0,
    val video: UserVideoVO? = null,
    val live: LiveRoomVO? = null,
)
