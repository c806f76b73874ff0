/*
 * Runs a suspending action so that its failures do not reach the caller, while cancellation still
 * passes through.
 */
package com.dx.show.app.data.repository

import app.logging.CrashLogger
import java.util.concurrent.CancellationException

// Cancellation is rethrown; any other failure is only logged.
private suspend fun ContentRepository.SafeRunLambda(action: suspend () -> Boolean, tag: String) {
    try {
        // The action's Boolean result is discarded, so only thrown failures affect what happens
        // here.
        action()
    } catch (cause: Throwable) {
        if (cause is CancellationException) {
            throw cause
        } else {
            // The log uses a fixed tag, and the caller's tag goes into the message, for example
            // "like failed".
            CrashLogger.error(tag = "PortalNoteRepository", message = "$tag failed", throwable = cause)
        }
    }
}
