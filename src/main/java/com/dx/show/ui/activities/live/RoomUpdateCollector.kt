package com.dx.show.ui.activities.live

import com.dx.show.app.data.repository.AuthSessionManager
import kotlinx.coroutines.flow.FlowCollector

internal class RoomUpdateCollector(
    private val activity: LiveRoomActivity
) : FlowCollector<String> {
    override suspend fun emit(roomUpdate: String) {
        // A cleared user session means anchor mode is no longer valid; close the room.
        if (activity.isHost && AuthSessionManager.getLoginResult() == null) {
            activity.forceClose(activity.roomId(), "anchor_session_ended")
            return
        }
        // Blank signatures, including a signed-out session mapped to empty, never trigger a
        // rejoin, nor does a signature equal to lastUserSig.
        if (
            activity.isRoomRestorable &&
            roomUpdate.isNotBlank() &&
            roomUpdate != activity.lastUserSig
        ) {
            // Rejoin the room with the new user signature.
            activity.rejoinRoom(activity.groupId(), reinitializeClients = true)
        }
    }
}
