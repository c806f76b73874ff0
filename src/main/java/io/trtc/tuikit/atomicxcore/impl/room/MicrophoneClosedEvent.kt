/*
 * Turns an engine request into an onParticipantDeviceClosed callback tagged MICROPHONE, reporting
 * the request's fromUser mapped to an API user; the rest of the request is not read.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.device.DeviceType
import io.trtc.tuikit.atomicxcore.api.room.RoomParticipantListener

internal class MicrophoneClosedEvent(
    private val request: TUIRoomDefine.Request,
) : (RoomParticipantListener) -> Unit {
    override fun invoke(listener: RoomParticipantListener) {
        listener.onParticipantDeviceClosed(DeviceType.MICROPHONE, RoomModelMapper.toUser(request.fromUser))
    }
}
