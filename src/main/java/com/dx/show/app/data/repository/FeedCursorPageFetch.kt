package com.dx.show.app.data.repository

import com.dx.show.app.data.model.entities.CursorPageVO
import app.model.HomeFeedItem

internal class FeedCursorPageFetch(
    private val cursor: String,
    private val excludeIds: List<Long>,
    private val excludeLiveRoomIds: List<Long>,
    private val refresh: Boolean,
    private val size: Int,
) {
    /**
     * Every captured argument is forwarded unchanged to ContentRepository.requestVideoFeed; this
     * class adds no defaults or checks.
     */
    suspend operator fun invoke(): CursorPageVO<HomeFeedItem> {
        return ContentRepository.requestVideoFeed(
            cursor = cursor,
            excludeIds = excludeIds,
            excludeLiveRoomIds = excludeLiveRoomIds,
            refresh = refresh,
            size = size,
        )
    }
}
