/*
 * Lock-guarded counter: an action runs only if no increment has happened since the caller read
 * value.
 */
package com.dx.show.app.data.repository

internal class GuardedCounter {
    @Volatile
    var value: Long = 0L
        private set

    @Synchronized
    fun compareAndRun(expected: Long, action: () -> Unit): Boolean {
        if (value != expected) return false
        // Runs while holding the lock, so incrementAndClear cannot interleave with it.
        action()
        return true
    }

    @Synchronized
    fun incrementAndClear(clear: () -> Unit): Long {
        value += 1L
        clear()
        return value
    }
}
