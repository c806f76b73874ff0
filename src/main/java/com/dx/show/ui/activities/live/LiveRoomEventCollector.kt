/*
 * Suspends while collecting the shared live message flow, handing each message to a filtering
 * collector bound to this activity.
 */
package com.dx.show.ui.activities.live

import com.dx.show.app.live.LiveInteractionClient

internal class LiveRoomEventCollector(
    private val activity: LiveRoomActivity,
) {
    suspend fun run() {
        LiveInteractionClient.messages.collect(LiveRoomMessageCollector(activity))
    }
}
