/*
 * Runs one conversation load, either every conversation or just the first page, then clears the
 * refreshing state in both the view model and its UI state, whether the load succeeded, failed or
 * was cancelled.
 */
package com.dx.show.app.viewmodel

import kotlinx.coroutines.CoroutineScope
import app.logging.CrashLogger

class RefreshLambda(
    private val fullRefresh: Boolean,
    private val model: ConversationListViewModel
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        var loaded = false
        try {
            if (fullRefresh) {
                com.dx.show.app.data.repository.ConversationRepository.loadAllConversations()
            } else {
                com.dx.show.app.data.repository.ConversationRepository.loadFirstPage()
            }
            // Set only after the load returns, so a load that throws leaves it false.
            loaded = true
            // Only a successful full load records the refresh time.
            if (fullRefresh) {
                model.setLastRefreshTime(System.currentTimeMillis())
            }
        } catch (e: Throwable) {
            // Cancellation is rethrown so the coroutine stops; any other error is logged and
            // swallowed.
            if (e is java.util.concurrent.CancellationException) throw e
            CrashLogger.error(e)
        } finally {
            model.setRefreshing(false)
            // hasLoaded never returns to false, so a failed refresh keeps an earlier success.
            model._uiState.value = model._uiState.value.copy(
                isRefreshing = false,
                hasLoaded = loaded || model._uiState.value.hasLoaded,
                lastRefreshTime = model.lastRefreshTime
            )
        }
    }
}
