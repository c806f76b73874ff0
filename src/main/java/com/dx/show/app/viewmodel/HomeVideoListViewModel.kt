/*
 * Supplies home feed pages by cursor: a refresh passes null cursors to start from the top, and
 * later loads pass the cursor time and id saved in the feed state.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.model.entities.CursorPageVO
import com.dx.show.app.data.repository.ContentRepository
import app.model.HomeFeedItem

class HomeVideoListViewModel : BaseHomePlaybackFeedViewModel() {
    override suspend fun fetchPage(
        currentState: ShortVideoFeedUiState,
        isRefresh: Boolean
    ): CursorPageVO<HomeFeedItem> = ContentRepository.fetchHomeFeed(
        cursorTime = if (isRefresh) null else currentState.nextCursorTime,
        cursorId = if (isRefresh) null else currentState.nextCursorId,
    )
}
