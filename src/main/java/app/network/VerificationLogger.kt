/*
 * Sends each verification-required error to the crash logger under a fixed tag.
 */
package app.network

import app.error.AppException
import app.logging.CrashLogger

object VerificationLogger : (AppException) -> Unit {
    override fun invoke(exception: AppException) {
        CrashLogger.error("RealNameVerificationRetry", exception)
    }
}
