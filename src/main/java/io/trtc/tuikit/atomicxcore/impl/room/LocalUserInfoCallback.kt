/*
 * Receives the engine's local user info and stores it in the controller's localParticipant flow as
 * a participant marked IN_ROOM; errors are only logged and leave the flow as it was.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.room.RoomParticipantStatus
import kotlinx.coroutines.flow.update

internal class LocalUserInfoCallback(
    private val store: RoomController,
) : TUIRoomDefine.GetUserInfoCallback {
    override fun onError(error: TUICommonDefine.Error, message: String) {
        store.logger.log(2, "initLocalUserInfo onError: $error, $message")
    }

    override fun onSuccess(userInfo: TUIRoomDefine.UserInfo) {
        val localUser = RoomModelMapper.toRoomParticipant(userInfo, RoomParticipantStatus.IN_ROOM)
        store.localParticipant.update { localUser }
    }
}
