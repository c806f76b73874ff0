/*
 * Logs an exception through CrashLogger as an error tagged ShortVideoEdit, reported as a failed
 * Tencent processing cleanup; it is not rethrown.
 */
package com.dx.show.ui.fragments

import app.logging.CrashLogger

class LogProcessErrorHandler : (Exception) -> Unit {
    override fun invoke(exception: Exception) {
        logCleanupError(exception)
    }

    private fun logCleanupError(exception: Exception) {
        CrashLogger.error(
            "ShortVideoEdit",
            "Tencent processing cleanup failed",
            exception
        )
    }
}
