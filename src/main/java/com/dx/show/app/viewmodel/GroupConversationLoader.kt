/*
 * Fetches one group's conversation from the message repository, logging any failure and returning
 * null, while cancellation still propagates.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.repository.MessageRepository
import com.tencent.imsdk.v2.V2TIMConversation
import app.logging.CrashLogger
import app.model.ConversationType
import java.util.concurrent.CancellationException

private class GroupConversationLoader(
    private val groupId: String,
) {
    suspend fun load(): V2TIMConversation? {
        return try {
            MessageRepository.getConversation(
                ConversationType.GROUP,
                groupId,
            )
        } catch (e: CancellationException) {
            // Rethrown so the generic handler below never swallows coroutine cancellation.
            throw e
        } catch (e: Exception) {
            CrashLogger.error(e)
            null
        }
    }
}
