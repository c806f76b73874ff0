/*
 * Completes a leave-room request. On success it removes the room from `RoomLookup`, resets
 * `currentRoom`, and then notifies the caller. Failures are only logged and forwarded, so the room
 * stays current.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.room.RoomInfo

internal class LeaveRoomCallback(
    private val state: RoomState,
    private val completion: CompletionHandler?
) : TUIRoomDefine.ActionCallback {

    override fun onSuccess() {
        state.logger.log(0, "leaveRoom onSuccess")
        // This must run before the reset below, because it reads the room ID that the reset
        // clears.
        RoomLookup.instance.removeRoom(state.currentRoom.value.roomID)
        state.currentRoom.value = RoomInfo()
        completion?.onSuccess()
    }

    override fun onError(error: TUICommonDefine.Error, message: String) {
        state.logger.log(2, "leaveRoom onError: $error, $message")
        completion?.onFailure(error.value, message)
    }
}
