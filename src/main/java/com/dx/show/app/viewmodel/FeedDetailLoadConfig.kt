/*
 * Parameters for loading feed detail: the feed source, whose profile, and the cursor to resume
 * paging.
 */
package com.dx.show.app.viewmodel

data class FeedDetailLoadConfig(
    val source: FeedSource = FeedSource.NONE,
    val userId: String = "",
    val isProfileOwner: Boolean = false,
    val isProfileFriend: Boolean = false,
    val hasMore: Boolean = false,
    val nextCursorTime: String? = null,
    val nextCursorId: Long? = null
)
