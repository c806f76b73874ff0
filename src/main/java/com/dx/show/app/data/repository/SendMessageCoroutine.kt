/*
 * Sends a message through MessageRepository for the logged-in account. If the send throws, this
 * removes the sent record that the send gate keeps for this account, target and stranger state.
 */
package com.dx.show.app.data.repository

import app.model.ConversationType

import com.dx.show.app.core.util.StageAttemptKey
import com.tencent.imsdk.v2.V2TIMMessage
import java.util.concurrent.CancellationException

internal suspend fun sendMessageCoroutine(
    strangerState: StageAttemptKey?,
    type: ConversationType,
    targetId: String,
    message: V2TIMMessage,
    conversationTitle: String?,
    offlinePushDesc: String?
): MessageRepository.SendResult {
    val accountId = AuthSessionManager.loginResult?.userId.orEmpty()
    return try {
        // The StrangerStateUpdater passes the send's accepted or rejected outcome on to
        // notifyOutgoing.
        MessageRepository.sendMessage(
            type,
            targetId,
            message,
            conversationTitle,
            offlinePushDesc,
            StrangerStateUpdater(accountId, targetId, strangerState)
        )
    } catch (exception: Exception) {
        // Roll back the stranger state when sending fails for a reason other than cancellation.
        if (exception !is CancellationException && strangerState != null) {
            // The rollback is skipped on cancellation or when there is no stranger state.
            MessageRepository.messageSendGate().removeSentRecord(accountId, targetId, strangerState)
        }
        // Rethrowing after the rollback means callers still see the original failure.
        throw exception
    }
}
