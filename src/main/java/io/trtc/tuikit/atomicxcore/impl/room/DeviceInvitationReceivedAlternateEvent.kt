/*
 * Forwards an engine request as onDeviceInvitationReceived after converting it with
 * RoomModelMapper.toDeviceRequest. Its body matches DeviceInvitationReceivedEvent, so both produce
 * the same listener call.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.room.RoomParticipantListener

internal class DeviceInvitationReceivedAlternateEvent(
    private val request: TUIRoomDefine.Request,
) : (RoomParticipantListener) -> Unit {
    override fun invoke(listener: RoomParticipantListener) {
        listener.onDeviceInvitationReceived(RoomModelMapper.toDeviceRequest(request))
    }
}
