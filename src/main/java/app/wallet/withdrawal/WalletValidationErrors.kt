/*
 * Logs a warning that carries only the code, then throws AppException with both code and message.
 */
package app.wallet.withdrawal

import app.error.AppException
import app.logging.CrashLogger

fun throwValidationError(code: String, message: String): Nothing {
    CrashLogger.warn("Wallet", "stage=validation_failed code=$code")
    throw AppException(code, message)
}
