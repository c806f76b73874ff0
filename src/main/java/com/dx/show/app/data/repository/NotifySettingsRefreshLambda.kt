/*
 * Suspend block built with one conversation type and target ID. When it runs in a scope, it
 * refreshes that single conversation.
 */
package com.dx.show.app.data.repository

import java.util.concurrent.CancellationException

import app.logging.CrashLogger
import app.model.ConversationType

import kotlinx.coroutines.CoroutineScope

class NotifySettingsRefreshLambda(
    private val conversationType: ConversationType,
    private val targetId: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            ConversationRepository.refreshConversation(conversationType, targetId)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            CrashLogger.error("Refresh conversation notification settings failed", e)
        }
    }
}
