/*
 * Fetches the group application list through GroupRepository and hands it to updateUnreadCount, so
 * a failed fetch leaves the unread count untouched and is sent to CrashLogger.
 */
package com.dx.show.app.data.repository

import app.logging.CrashLogger
import java.util.concurrent.CancellationException

class ApplicationSyncLambda {
    suspend operator fun invoke() {
        try {
            val result = GroupRepository.fetchApplicationList()
            GroupRepository.updateUnreadCount(result)
        } catch (error: CancellationException) {
            // Cancellation must propagate; other failures are only logged.
            throw error
        } catch (error: Throwable) {
            CrashLogger.error(error)
        }
    }
}
