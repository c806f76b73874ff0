/*
 * Acknowledges a burn-after-reading message by its id through BurnMessageRepository as the
 * screenshot report.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.repository.BurnMessageRepository
import app.logging.CrashLogger as AppLog
import app.model.MessageContent as ConversationMessageContent
import java.util.concurrent.CancellationException

/**
 * 封装异步截屏结果上报操作
 */
internal class ScreenshotReportTask(private val state: ConversationMessageContent.BurnAfterReading) {
    suspend operator fun invoke() {
        try {
            BurnMessageRepository.acknowledgeMessage(state.messageId())
        } catch (error: CancellationException) {
            // Rethrown so cancellation still stops the caller; any other exception is logged and
            // swallowed, so the caller never sees a failure.
            throw error
        } catch (error: Exception) {
            AppLog.error("ConversationMessageVM", "Report burn screenshot failed", error)
        }
    }
}
