/*
 * Feeds each login result as a user signature, with consecutive equal values dropped, into the
 * collector that closes or rejoins the room.
 */
package com.dx.show.ui.activities.live

import com.dx.show.app.data.repository.AuthSessionManager
import kotlinx.coroutines.flow.distinctUntilChanged

internal class LoginStateWatcher(
    private val activity: LiveRoomActivity
) {
    suspend fun run() {
        UserSigFlow(AuthSessionManager.loginResultFlow)
            .distinctUntilChanged()
            .collect(RoomUpdateCollector(activity))
    }
}
