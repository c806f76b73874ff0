/*
 * When invoked, runs a repository refresh for the stored user IDs. A failure is passed to
 * logRefreshError rather than thrown.
 */
package com.dx.show.app.data.repository

import kotlinx.coroutines.CoroutineScope

class RefreshUserIdsRetryLambda(private val userIds: List<String>) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        runCatching {
            ConversationRepository.refreshUserIds(userIds)
        }.onFailure(ConversationRepository::logRefreshError)
    }
}
