/*
 * Runs the given action under the message send gate lock for this account and target, logging
 * ordinary exceptions instead of throwing them.
 */
package com.dx.show.app.data.repository

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import app.logging.CrashLogger

class UpdateStrangerChatStateLambda(
    private val accountId: String,
    private val targetId: String,
    private val action: suspend () -> Unit
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            MessageRepository.messageSendGate().runLocked(accountId, targetId, action)
        } catch (throwable: CancellationException) {
            // Cancellation is rethrown so the coroutine still stops; the Exception branch below
            // would otherwise swallow it.
            throw throwable
        } catch (throwable: Exception) {
            CrashLogger.error("Update local stranger chat state failed", throwable)
        }
    }
}
