/*
 * Reports a timed-out conference invitation by calling onCallTimeout on the given RoomListener.
 * The room and invitation are mapped to API models, with the room's status fixed at RUNNING.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import com.tencent.cloud.tuikit.engine.extension.TUIConferenceInvitationManager
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.room.RoomListener
import io.trtc.tuikit.atomicxcore.api.room.RoomStatus

internal class CallTimeoutEvent(
    private val roomInfo: TUIRoomDefine.RoomInfo,
    private val invitation: TUIConferenceInvitationManager.Invitation,
) : (RoomListener) -> Unit {
    override fun invoke(listener: RoomListener) {
        listener.onCallTimeout(
            RoomModelMapper.toRoomInfo(roomInfo, RoomStatus.RUNNING),
            RoomModelMapper.toCall(invitation)
        )
    }
}
