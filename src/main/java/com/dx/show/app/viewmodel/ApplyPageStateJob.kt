/*
 * Computes the next UI state from a loaded page of posts without writing it back, clearing loading
 * flags and errors and keeping the page's cursors for the next request.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.core.util.hasMorePages
import com.dx.show.app.core.util.mergeById
import com.dx.show.app.data.model.entities.CursorPageVO
import com.dx.show.app.model.SocialPostItem
import kotlinx.coroutines.CoroutineScope

class ApplyPageStateJob(
    private val model: SocialViewModel,
    private val page: CursorPageVO<SocialPostItem>,
    private val refresh: Boolean
) : suspend (CoroutineScope) -> SocialViewModel.UiState {
    override suspend fun invoke(scope: CoroutineScope): SocialViewModel.UiState {
        val cur = model.uiStateFlow.value
        return cur.copy(
            posts = if (refresh) page.records else cur.posts.mergeById(page.records, PostIdProperty),
            loading = false,
            refreshing = false,
            hasMore = page.hasMorePages(),
            nextCursorTime = page.nextCursorTime,
            nextCursorId = page.nextCursorId,
            lastRefreshAt = if (refresh) System.currentTimeMillis() else cur.lastRefreshAt,
            initialLoaded = true,
            errorMsg = null
        )
    }
}
