/*
 * Notifies a RoomParticipantListener through onDeviceRequestProcessed that a device request was
 * handled. The stored engine request and user info are converted into API models at invocation
 * time.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.room.RoomParticipantListener

internal class DeviceRequestProcessedEvent(
    private val request: TUIRoomDefine.Request,
    private val userInfo: TUIRoomDefine.UserInfo,
) : (RoomParticipantListener) -> Unit {
    override fun invoke(listener: RoomParticipantListener) {
        listener.onDeviceRequestProcessed(
            RoomModelMapper.toDeviceRequest(request),
            RoomModelMapper.toUser(userInfo)
        )
    }
}
