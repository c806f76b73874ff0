/*
 * Turns an engine rejection of a conference invitation into an onCallRejected callback. When
 * invoked with a RoomListener, it converts the room, the invitation and the engine's rejection
 * reason into the public API types.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import com.tencent.cloud.tuikit.engine.extension.TUIConferenceInvitationManager
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.room.CallRejectionReason
import io.trtc.tuikit.atomicxcore.api.room.RoomListener
import io.trtc.tuikit.atomicxcore.api.room.RoomStatus

internal class CallRejectedEvent(
    private val roomInfo: TUIRoomDefine.RoomInfo,
    private val invitation: TUIConferenceInvitationManager.Invitation,
    private val rejectedReason: TUIConferenceInvitationManager.RejectedReason,
) : (RoomListener) -> Unit {
    override fun invoke(listener: RoomListener) {
        listener.onCallRejected(
            RoomModelMapper.toRoomInfo(roomInfo, RoomStatus.RUNNING),
            RoomModelMapper.toCall(invitation),
            when (rejectedReason) {
                // The when is a call argument with no else branch, so each engine reason must map
                // to exactly one API reason. Refusing to enter becomes REJECTED, and being in
                // another conference becomes IN_OTHER_ROOM.
                TUIConferenceInvitationManager.RejectedReason.REJECT_TO_ENTER -> CallRejectionReason.REJECTED
                TUIConferenceInvitationManager.RejectedReason.IN_OTHER_CONFERENCE -> CallRejectionReason.IN_OTHER_ROOM
            }
        )
    }
}
