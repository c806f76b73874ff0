/*
 * Delivers an engine request to a RoomParticipantListener as onDeviceInvitationReceived, converted
 * by RoomModelMapper.toDeviceRequest when the event is invoked rather than when it is built.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.room.RoomParticipantListener

internal class DeviceInvitationReceivedEvent(
    private val request: TUIRoomDefine.Request,
) : (RoomParticipantListener) -> Unit {
    override fun invoke(listener: RoomParticipantListener) {
        listener.onDeviceInvitationReceived(RoomModelMapper.toDeviceRequest(request))
    }
}
