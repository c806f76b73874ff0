/*
 * Runs the moment notification send as a fire-and-forget step and logs its total, success and
 * failure counts, so the caller receives no result.
 */
package com.dx.show.app.data.repository

import com.dx.show.app.data.model.entities.UserMomentVO
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import app.logging.CrashLogger

class SendSocialMomentResultLambda(
    private val moment: UserMomentVO,
    private val visibility: Int
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        runCatching {
            val result = MessageRepository.sendSocialMomentNotifications(moment, visibility)
            CrashLogger.info(
                "sendSocialMomentNotificationResult: total=${result.totalCount}, " +
                    "success=${result.successCount}, failure=${result.failureCount}"
            )
        }.onFailure { throwable ->
            if (throwable is CancellationException) throw throwable
            // Cancellation is rethrown just above so the coroutine still stops; every other error
            // only reaches the log.
            CrashLogger.error(throwable)
        }
    }
}
