/*
 * Keeps only the messages that belong to the activity's current group. While buffering is on,
 * non-system messages go to the pending list, and every other message is appended at once.
 */
package com.dx.show.ui.activities.live

import com.dx.show.app.live.LiveIncomingMessage
import kotlinx.coroutines.flow.FlowCollector

internal class LiveRoomMessageCollector(
    private val activity: LiveRoomActivity,
) : FlowCollector<LiveIncomingMessage> {
    override suspend fun emit(value: LiveIncomingMessage) {
        if (value.groupId != activity.groupId()) {
            return
        }
        if (activity.bufferingLiveMessages && !value.isSystemMessage) {
            activity.pendingLiveMessages.add(value)
        } else {
            activity.appendLiveMessage(value)
        }
    }
}
