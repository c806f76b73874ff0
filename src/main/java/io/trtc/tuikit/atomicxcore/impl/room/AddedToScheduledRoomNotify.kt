/*
 * Wraps a RoomInfo as a function object that, when applied to a RoomListener, reports being added
 * to that scheduled room.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import io.trtc.tuikit.atomicxcore.api.room.RoomInfo
import io.trtc.tuikit.atomicxcore.api.room.RoomListener

class AddedToScheduledRoomNotify(
    private val roomInfo: RoomInfo
) : (RoomListener) -> Unit {
    override fun invoke(listener: RoomListener) {
        listener.onAddedToScheduledRoom(roomInfo)
    }
}
