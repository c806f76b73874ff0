/*
 * Suspend block that refreshes the given user IDs through the repository. Any thrown failure goes
 * to logRefreshError instead of escaping.
 */
package com.dx.show.app.data.repository

import kotlinx.coroutines.CoroutineScope

class RefreshUserIdsLambda(
    private val userIds: List<String>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        runCatching { ConversationRepository.refreshUserIds(userIds) }
            .onFailure(ConversationRepository::logRefreshError)
    }
}
