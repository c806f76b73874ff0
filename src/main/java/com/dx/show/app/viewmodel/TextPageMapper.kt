/*
 * Maps a cursor page of comment records to a FeedDetailLoadResult on the Default dispatcher.
 * Records with blank ids are dropped, and the server's cursor fields pass through unchanged.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.model.entities.CursorPageVO
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.dx.show.app.viewmodel.CommentRecord

internal suspend fun toTextPage(vo: CursorPageVO<CommentRecord>): FeedDetailLoadResult {
    return mapTextPageOnDefault(
        page = vo
    )
}

private suspend fun mapTextPageOnDefault(
    page: CursorPageVO<CommentRecord>
): FeedDetailLoadResult = withContext(Dispatchers.Default) {
    val items = page.records.mapNotNull { raw ->
        raw.id.takeIf(String::isNotBlank)
    }
    // Unlike canLoadMore, there is no fallback to the last record here: more pages need hasNext
    // plus both server cursor fields.
    val hasMore = page.hasNext && !page.nextCursorTime.isNullOrBlank() && page.nextCursorId != null
    FeedDetailLoadResult(
        ids = items,
        hasMore = hasMore,
        nextCursorTime = page.nextCursorTime,
        nextCursorId = page.nextCursorId
    )
}
