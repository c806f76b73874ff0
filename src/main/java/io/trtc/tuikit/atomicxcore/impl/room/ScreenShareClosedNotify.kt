/*
 * Wraps an engine request. Invoked with a RoomParticipantListener, it reports that screen sharing
 * was closed.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine

import io.trtc.tuikit.atomicxcore.api.device.DeviceType
import io.trtc.tuikit.atomicxcore.api.room.RoomParticipantListener

class ScreenShareClosedNotify(
    private val request: TUIRoomDefine.Request,
) : (RoomParticipantListener) -> Unit {
    override fun invoke(listener: RoomParticipantListener) {
        // Only the request's fromUser is converted and passed on.
        listener.onParticipantDeviceClosed(DeviceType.SCREEN_SHARE, RoomInfoConverter.convertUserInfo(request.fromUser))
    }
}
