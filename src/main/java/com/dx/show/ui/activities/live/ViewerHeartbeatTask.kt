/*
 * Sends a viewer heartbeat every interval until the scope ends, no room or session remains, or
 * handleHeartbeat returns false.
 */
package com.dx.show.ui.activities.live

import app.logging.CrashLogger
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

class ViewerHeartbeatTask(
    private val intervalSeconds: Long,
    private val activity: LiveRoomActivity,
) {
    suspend fun run(scope: CoroutineScope) {
        // Intervals under 5 seconds are raised to 5, so 3 gives 5000 ms and 10 gives 10000 ms.
        val intervalMillis = intervalSeconds.coerceAtLeast(5L) * 1000L
        while (scope.isActive) {
            // The delay comes first, so the first heartbeat is sent one interval after start.
            delay(intervalMillis)
            val room = activity.currentRoom() ?: return
            val streamSessionId = activity.currentSessionId().takeIf { it.isNotBlank() } ?: return
            val heartbeat = try {
                activity.sendHeartbeat(room.id, streamSessionId)
            } catch (error: Throwable) {
                if (error is CancellationException) throw error
                CrashLogger.error("LiveRoomActivity", "viewer heartbeat failed twice", error)
                activity.onHeartbeatFailure(room)
                // A failed send does not end the loop, and the next attempt follows one interval
                // later.
                continue
            }
            if (!activity.handleHeartbeat(heartbeat, room)) return
        }
    }
}
