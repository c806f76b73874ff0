/*
 * Sends one moment notification to each visible friend and returns the counts. A single payload is
 * built once and sent to recipients one at a time, so a failed send never stops the rest.
 */
package com.dx.show.app.data.repository

import com.dx.show.app.data.model.entities.UserMomentVO
import com.dx.show.app.data.repository.MessageRepository.SocialMomentNotificationSendResult
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import app.logging.CrashLogger

class SendSocialMomentNotificationLambda(
    private val moment: UserMomentVO,
    private val visibility: Int
) : suspend (CoroutineScope) -> SocialMomentNotificationSendResult {
    override suspend fun invoke(scope: CoroutineScope): SocialMomentNotificationSendResult {
        // Null or blank IDs, excluded users and duplicates are dropped, so totalCount counts
        // distinct sendable friends.
        val userIds = FriendRepository.getVisibleFriends()
            .mapNotNull { it.userID?.takeIf(String::isNotBlank) }
            .filterNot(MessageRepository::isExcludedUserId)
            .distinct()
        // No recipients gives the default result without building a payload.
        if (userIds.isEmpty()) return SocialMomentNotificationSendResult()

        val payload = MessageRepository.buildNotificationPayload(moment, visibility)
        var successCount = 0
        var failureCount = 0
        userIds.forEach { userId ->
            runCatching { MessageRepository.sendNotificationTo(userId, payload) }
                .onSuccess { successCount++ }
                .onFailure { throwable ->
                    // Cancellation propagates; any other failure only counts against this recipient.
                    if (throwable is CancellationException) throw throwable
                    failureCount++
                    CrashLogger.error(throwable)
                }
        }
        // successCount plus failureCount always equals the recipient count, e.g. 3 friends with
        // one failed send give (3, 2, 1).
        return SocialMomentNotificationSendResult(userIds.size, successCount, failureCount)
    }
}
