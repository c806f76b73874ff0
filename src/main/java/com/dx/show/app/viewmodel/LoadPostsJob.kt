/*
 * Loads a page of the home or friend feed and writes the resulting state into uiStateFlow; on
 * failure it keeps the current posts and records an error message.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.repository.ContentRepository
import kotlinx.coroutines.CoroutineScope
import app.logging.CrashLogger as Logger
import java.util.concurrent.CancellationException

class LoadPostsJob(
    private val state: SocialViewModel.UiState,
    private val viewType: SocialViewModel.ViewType,
    private val model: SocialViewModel,
    private val refresh: Boolean
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // A refresh sends null cursors; otherwise the cursors come from the state snapshot
            // passed in, not from the flow's current value.
            val keyword = if (refresh) null else state.nextCursorTime
            val cursorId = if (refresh) null else state.nextCursorId
            val page = when (viewType) {
                SocialViewModel.ViewType.HOME -> ContentRepository.fetchSocialPostFeed(keyword, cursorId)
                SocialViewModel.ViewType.FRIEND -> model.friendPageLoader(keyword, cursorId)
            }
            model.uiStateFlow.value = model.buildPageState(page, refresh)
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            Logger.w(e)
            // Starts from the flow's current value, so posts already shown stay in place.
            model.uiStateFlow.value = model.uiStateFlow.value.copy(
                loading = false,
                refreshing = false,
                initialLoaded = true,
                errorMsg = e.message ?: "加载失败"
            )
        }
    }
}
