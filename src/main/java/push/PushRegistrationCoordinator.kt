/*
 * Serializes push registration work behind one Mutex and discards results that belong to a stale
 * session. updateSession records the user. applyIfCurrent captures that session and runs apply
 * under the lock only while the session is current, giving apply a check it can poll. runExclusive
 * clears the session, so later applyIfCurrent calls return false until updateSession runs again.
 */
package push

import androidx.annotation.MainThread
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

@MainThread
class PushRegistrationCoordinator(
    private val currentUserId: () -> String?
) {
    class Session(
        val userId: String
    )

    private var session: Session? = null
    private val mutex = Mutex()

    // A session is current only while it is still the active one and belongs to the signed-in user.
    private fun isCurrentSession(session: Session): Boolean {
        // Identity comparison means a captured Session stays stale even after an equal-user
        // Session replaces it.
        return this.session === session && session.userId == currentUserId()
    }

    suspend fun runExclusive(block: suspend () -> Boolean): Boolean {
        // The session is cleared before waiting for the lock, so applies still queued at that
        // point fail their session check.
        session = null
        // NonCancellable keeps caller cancellation from interrupting the lock wait or block.
        return withContext(NonCancellable) {
            mutex.withLock {
                block()
            }
        }
    }

    fun updateSession(userId: String) {
        if (session?.userId != userId) {
            session = Session(userId)
        }
    }

    suspend fun applyIfCurrent(
        enabled: Boolean,
        apply: suspend (enabled: Boolean, shouldApply: () -> Boolean) -> Boolean
    ): Boolean {
        val session = session ?: return false
        return mutex.withLock {
            if (!isCurrentSession(session)) {
                return@withLock false
            }
            val result = withContext(NonCancellable) {
                apply(enabled) {
                    isCurrentSession(session)
                }
            }
            // The session is rechecked after apply, so a session change during apply turns a true
            // result into false.
            result && isCurrentSession(session)
        }
    }
}
