/*
 * Logs an exception through CrashLogger as an error tagged ShortVideoEdit, reported as a failed
 * Tencent generation cleanup; it is not rethrown.
 */
package com.dx.show.ui.fragments

import app.logging.CrashLogger

class LogGenerateErrorHandler : (Exception) -> Unit {
    override fun invoke(exception: Exception) {
        logCleanupError(exception)
    }

    private fun logCleanupError(exception: Exception) {
        CrashLogger.error(
            "ShortVideoEdit",
            "Tencent generation cleanup failed",
            exception
        )
    }
}
