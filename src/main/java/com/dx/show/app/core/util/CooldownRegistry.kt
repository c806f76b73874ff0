/*
 * Tracks a cooldown deadline per key on SystemClock.elapsedRealtime. Every method is synchronized
 * on the object, so callers on different threads share one map and one set.
 */
package com.dx.show.app.core.util

import android.os.SystemClock

object CooldownRegistry {
    private val cooldownExpiries = mutableMapOf<String, Long>()
    private val activeKeys = mutableSetOf<String>()

    @Synchronized
    fun isBlocked(key: String): Boolean = key in activeKeys

    @Synchronized
    fun remainingSeconds(key: String): Int {
        val expiresAt = cooldownExpiries[key] ?: return 0
        val remainingMs = expiresAt - SystemClock.elapsedRealtime()
        if (remainingMs <= 0L) {
            cooldownExpiries.remove(key)
            return 0
        }
        // Rounds up to whole seconds, so 1500 ms left gives (1500 + 999) / 1000 = 2 and 1 ms gives
        // 1.
        return ((remainingMs + 999L) / 1000L).toInt()
    }

    @Synchronized
    fun block(key: String, seconds: Int) {
        if (seconds <= 0) {
            cooldownExpiries.remove(key)
            return
        }
        activeKeys.add(key)
        cooldownExpiries[key] = SystemClock.elapsedRealtime() + seconds * 1_000L
    }
}
