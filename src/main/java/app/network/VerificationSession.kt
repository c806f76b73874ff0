/*
 * Holds back requests that fail with error "1406" until a shared verification session is resolved,
 * then retries each of them once. withVerification catches the error and calls acquireSession,
 * which creates or joins the single open SessionState and suspends on its deferred. Other code
 * that knows the id from sessionIdFlow ends the session with completeSession. A session belongs to
 * one account key, and a key change at confirm, at completion or before the retry turns the
 * outcome into a failure. The fields are plain vars, and acquireSession reads and writes them only
 * on mainDispatcher.
 */
package app.network

import app.error.AppException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext

internal class VerificationSession(
    private val currentAccountKey: () -> String?,
    private val mainDispatcher: CoroutineDispatcher = Dispatchers.Main.immediate,
    private val onVerificationRequired: (AppException) -> Unit
) {
    /**
     * Incremented before use, so session ids start at 1 and are not reused within one instance.
     */
    private var sessionCounter = 0L
    private var currentSession: SessionState? = null
    private val sessionIdState = MutableStateFlow<Long?>(null)
    val sessionIdFlow: StateFlow<Long?> = sessionIdState.asStateFlow()

    suspend fun acquireSession(accountKey: String): Boolean = withContext(mainDispatcher) {
        val currentKey = currentAccountKey()
        if (currentKey != accountKey) {
            return@withContext false
        }
        // Waiters join the open session. For example, two requests that fail under key A both
        // share id 1 and pendingCount reaches 2, so a single completeSession(1, true) lets both of
        // them retry.
        val activeSession = currentSession ?: SessionState(
            sessionId = ++sessionCounter,
            accountKey = accountKey
        ).also {
            currentSession = it
            sessionIdState.value = it.sessionId
        }
        // An open session for another account is not joined, so the caller gets false and
        // rethrows.
        if (activeSession.accountKey != accountKey) {
            return@withContext false
        }
        activeSession.pendingCount += 1
        try {
            activeSession.verificationResult.await()
        } finally {
            activeSession.pendingCount -= 1
            // The last waiter closes a session that was never completed.
            if (activeSession.pendingCount == 0 && currentSession === activeSession) {
                completeSession(activeSession.sessionId, verified = false)
            }
        }
    }

    /**
     * Returns true at most once per session until resetVerified clears the flag, and it closes the
     * session as failed if the account changed.
     */
    fun confirmSession(sessionId: Long): Boolean {
        val session = currentSession ?: return false
        if (session.sessionId != sessionId) {
            return false
        }
        if (session.verified) {
            return false
        }
        val currentKey = currentAccountKey()
        if (currentKey != session.accountKey) {
            completeSession(sessionId, verified = false)
            return false
        }
        session.verified = true
        return true
    }

    /**
     * Retries at most once. If the second request fails, even with another "1406", that failure
     * propagates.
     */
    suspend fun <T> withVerification(request: suspend () -> T): T {
        // The account key is taken before the request so a retry only runs for that same account.
        val currentKey = currentAccountKey()
        try {
            return request()
        } catch (e: AppException) {
            // Error code "1406" means the account has to be verified before the request can succeed.
            if (e.errorCode != "1406") {
                throw e
            }
            onVerificationRequired(e)
            if (currentKey.isNullOrBlank()) {
                throw e
            }
            val shouldRetry = acquireSession(currentKey)
            if (!shouldRetry) {
                throw e
            }
            // If the caller was cancelled while waiting, this throws instead of sending the retry.
            currentCoroutineContext().ensureActive()
            if (currentAccountKey() != currentKey) {
                throw e
            }
            return request()
        }
    }

    fun completeSession(sessionId: Long, verified: Boolean) {
        val session = currentSession ?: return
        if (session.sessionId != sessionId) {
            return
        }
        currentSession = null
        sessionIdState.value = null
        // Resolves every waiter at once, with true only when verified is passed and the account
        // key still matches the session's key.
        session.verificationResult.complete(verified && currentAccountKey() == session.accountKey)
    }

    fun isSessionActive(sessionId: Long): Boolean {
        val session = currentSession ?: return false
        return session.sessionId == sessionId && currentAccountKey() == session.accountKey
    }

    fun resetVerified(sessionId: Long) {
        val session = currentSession ?: return
        if (session.sessionId == sessionId) {
            session.verified = false
        }
    }

    internal class SessionState(
        val sessionId: Long,
        val accountKey: String
    ) {
        var verified: Boolean = false
        var pendingCount: Int = 0
        val verificationResult = CompletableDeferred<Boolean>()
    }
}
