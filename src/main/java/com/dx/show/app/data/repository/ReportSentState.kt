/*
 * After a send completes, this writes flag bits onto the target's last message when the send
 * succeeded and still matches the active stage. It then removes the pending sent record from the
 * message send gate.
 */
package com.dx.show.app.data.repository

import com.dx.show.app.core.teenmode.TeenModeManager
import com.dx.show.app.core.util.StageAttemptKey

/**
 * 发送完成后写回消息本地标记并记录发送状态。
 */
class ReportSentState(
    private val success: Boolean,
    private val targetId: String,
    private val sentState: StageAttemptKey,
    private val accountId: String,
) {
    suspend fun run() {
        // On failure, or when teen mode is on, only the sent record is removed and no flag is
        // written.
        if (!success || TeenModeManager.isEnabled()) {
            MessageRepository.messageSendGate().removeSentRecord(accountId, targetId, sentState)
            return
        }
        val (message, activeState) = MessageRepository.findLastMessage(targetId)
        // Flags are written only if the latest message's stage matches this send's stage, and they
        // are marked with direction true.
        if (activeState.stageId == sentState.stageId) {
            message.localCustomInt = activeState.withDirection(true).getFlagBits()
        }
        MessageRepository.messageSendGate().removeSentRecord(accountId, targetId, sentState)
    }
}
