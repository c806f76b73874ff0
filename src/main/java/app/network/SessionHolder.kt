/*
 * Shares one verification session for the logged-in account and runs requests through its
 * verify-then-retry wrapper.
 */
package app.network

object SessionHolder {
    internal val sessionManager = VerificationSession(
        AccountKeyProvider,
        onVerificationRequired = VerificationLogger
    )

    suspend fun <T> runWithVerification(request: suspend () -> T): T {
        return sessionManager.withVerification(request)
    }
}
