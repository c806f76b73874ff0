/*
 * Handles the engine's reply to leaving a room. On success it unregisters the room, resets the
 * current room to a fresh RoomInfo and notifies the handler. On failure it logs and forwards the
 * error.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.room.RoomInfo

class LeaveRoomCallback2(
    private val roomState: RoomState,
    private val completionHandler: CompletionHandler?
) : TUIRoomDefine.ActionCallback {

    override fun onError(error: TUICommonDefine.Error, message: String) {
        roomState.logger.log(2, "leaveRoom onError: $error, $message")
        completionHandler?.onFailure(error.value, message)
    }

    override fun onSuccess() {
        roomState.logger.log(0, "leaveRoom onSuccess")
        // This must run before the reset below, which would replace the room ID being
        // unregistered.
        RoomRegistryProvider.getRegistry().unregisterRoom(roomState.currentRoom.value.roomID)
        roomState.currentRoom.value = RoomInfo()
        completionHandler?.onSuccess()
    }
}
