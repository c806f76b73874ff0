/*
 * Fetches the one-to-one conversation for an ID from the message repository, logging any failure
 * and returning null instead.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.repository.MessageRepository
import app.logging.CrashLogger
import app.model.ConversationType
import com.tencent.imsdk.v2.V2TIMConversation
import java.util.concurrent.CancellationException

class FetchConversationLambda(private val conversationId: String) {
    suspend operator fun invoke(): V2TIMConversation? {
        return runCatching { MessageRepository.getConversation(ConversationType.C2C, conversationId) }.getOrElse {
            // Cancellation is rethrown so it is neither logged nor turned into null.
            if (it is CancellationException) throw it
            CrashLogger.error(it)
            null
        }
    }
}
