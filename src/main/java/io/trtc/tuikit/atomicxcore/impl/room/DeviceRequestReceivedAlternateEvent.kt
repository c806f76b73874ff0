/*
 * Emits onDeviceRequestReceived with the engine request converted by
 * RoomModelMapper.toDeviceRequest; the call is identical to the one in DeviceRequestReceivedEvent.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.room.RoomParticipantListener

internal class DeviceRequestReceivedAlternateEvent(
    private val request: TUIRoomDefine.Request,
) : (RoomParticipantListener) -> Unit {
    override fun invoke(listener: RoomParticipantListener) {
        listener.onDeviceRequestReceived(RoomModelMapper.toDeviceRequest(request))
    }
}
