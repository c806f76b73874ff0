/*
 * Holds one engine request and, applied to a RoomParticipantListener, calls
 * onDeviceRequestApproved with the request mapped to DeviceRequestInfo and its toUser mapped to
 * RoomUser; the mapping is redone for each listener it is applied to.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.room.RoomParticipantListener

internal class DeviceRequestApprovedNotifier(private val request: TUIRoomDefine.Request) : (RoomParticipantListener) -> Unit {
    override fun invoke(listener: RoomParticipantListener) {
        listener.onDeviceRequestApproved(
            RoomModelMapper.toDeviceRequestInfo(request),
            RoomModelMapper.toRoomUser(request.toUser),
        )
    }
}
