/*
 * Handles the engine's reply to a join request. On success it marks the room RUNNING, publishes it
 * as the current room, pushes it into each RoomController registered for that room ID, and then
 * reports to the optional handler. On failure it logs, then forwards the error code and message.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.login.LoginStore
import io.trtc.tuikit.atomicxcore.api.room.RoomStatus

import kotlinx.coroutines.launch

class JoinRoomCallback(
    private val roomState: RoomState,
    private val completionHandler: CompletionHandler?
) : TUIRoomDefine.GetRoomInfoCallback {

    override fun onError(error: TUICommonDefine.Error, message: String) {
        roomState.logger.log(2, "joinRoom onError: $error, $message")
        completionHandler?.onFailure(error.value, message)
    }

    override fun onSuccess(roomInfo: TUIRoomDefine.RoomInfo) {
        roomState.logger.log(0, "joinRoom onSuccess")
        val resolvedRoomInfo = roomInfo.toRoomInfo(RoomStatus.RUNNING)
        // This runs before the registry loop, so the current room is updated even when no
        // controller is registered under this ID.
        roomState.currentRoom.value = resolvedRoomInfo

        val registry = RoomRegistryProvider.getRegistry()
        // Hand the joined room to every controller registered under its room ID.
        registry.roomControllers[resolvedRoomInfo.roomID]?.values?.forEach { registered ->
            val controller = registered as RoomController
            controller.roomInfo = resolvedRoomInfo
            val roomOwner = resolvedRoomInfo.roomOwner
            controller.userState.owner.userID = roomOwner.userID
            controller.userState.owner.userName = roomOwner.userName
            controller.userState.owner.avatarURL = roomOwner.avatarURL
            // The owner fields above are written synchronously, but updateRoomOwner runs later in
            // the controller's scope, so onSuccess below can fire before it finishes.
            controller.coroutineScope.launch {
                controller.updateRoomOwner(roomOwner)
            }
            val userId = LoginStore.shared.loginState.loginUserInfo.value?.userID
            // Local user details are fetched only when a logged-in user ID exists and is not
            // empty.
            if (!userId.isNullOrEmpty()) {
                controller.roomEngine.getUserInfo(userId, LocalUserInfoCallback(controller))
            }
        }
        completionHandler?.onSuccess()
    }
}
