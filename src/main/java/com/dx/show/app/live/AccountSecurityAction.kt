/*
 * Allows one SecurityCheck at a time: start hands out a check, and finish or cancel clears it, all
 * under the object's lock.
 */
package com.dx.show.app.live

object AccountSecurityAction {
    private var lastUserId: String? = null
    private var current: SecurityCheck? = null

    @Synchronized
    fun start(userId: String): SecurityCheck? {
        // Returns null for a blank id, for the id whose check last finished, or while another
        // check is still open.
        if (userId.isBlank() || userId == lastUserId || current != null) return null
        return SecurityCheck(userId).also { current = it }
    }

    @Synchronized
    fun finish(check: SecurityCheck) {
        if (current !== check) return
        lastUserId = check.userId
        current = null
    }

    @Synchronized
    fun isCurrent(check: SecurityCheck): Boolean = current === check

    @Synchronized
    fun cancel(check: SecurityCheck) {
        if (current === check) {
            current = null
        }
    }

    @Synchronized
    fun reset() {
        lastUserId = null
        current = null
    }

    class SecurityCheck(
        val userId: String
    )
}
