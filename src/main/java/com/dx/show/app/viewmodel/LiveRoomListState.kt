/*
 * Immutable live room list state: rooms, feed items, a loading flag, an error, a has-loaded flag
 * and the last refresh time.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.model.entities.LiveRoomVO
import app.model.HomeFeedItem

data class LiveRoomListState(
    val loading: Boolean = false,
    val rooms: List<LiveRoomVO> = emptyList(),
    val feedItems: List<HomeFeedItem> = emptyList(),
    val hasLoaded: Boolean = false,
    val lastRefreshTime: Long = 0,
    val error: String? = null
)
