/*
 * Defers an onCallRevokedByAdmin notification. The engine room, the invitation and the
 * accompanying user info are stored at construction, and each is mapped to an API model only when
 * the event is invoked with a RoomListener.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import com.tencent.cloud.tuikit.engine.extension.TUIConferenceInvitationManager
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.room.RoomListener
import io.trtc.tuikit.atomicxcore.api.room.RoomStatus

internal class CallRevokedByAdminEvent(
    private val roomInfo: TUIRoomDefine.RoomInfo,
    private val invitation: TUIConferenceInvitationManager.Invitation,
    private val userInfo: TUIRoomDefine.UserInfo,
) : (RoomListener) -> Unit {
    override fun invoke(listener: RoomListener) {
        listener.onCallRevokedByAdmin(
            RoomModelMapper.toRoomInfo(roomInfo, RoomStatus.RUNNING),
            RoomModelMapper.toCall(invitation),
            RoomModelMapper.toUser(userInfo)
        )
    }
}
