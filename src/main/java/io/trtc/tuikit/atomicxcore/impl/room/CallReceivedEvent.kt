/*
 * Captures a room, an invitation and an inviter id, then replays them as an onCallReceived
 * callback to whichever RoomListener it is invoked with.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import com.tencent.cloud.tuikit.engine.extension.TUIConferenceInvitationManager
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.room.RoomListener
import io.trtc.tuikit.atomicxcore.api.room.RoomStatus

internal class CallReceivedEvent(
    private val roomInfo: TUIRoomDefine.RoomInfo,
    private val invitation: TUIConferenceInvitationManager.Invitation,
    private val inviterId: String,
) : (RoomListener) -> Unit {
    /**
     * Room and invitation are converted here, and the room is always tagged RUNNING; the inviter
     * id passes through unchanged.
     */
    override fun invoke(listener: RoomListener) {
        listener.onCallReceived(
            RoomModelMapper.toRoomInfo(roomInfo, RoomStatus.RUNNING),
            RoomModelMapper.toCall(invitation),
            inviterId
        )
    }
}
