/*
 * Keeps the engine's conference and user objects. Invoked with a RoomListener, it converts both
 * through RoomInfoConverter and reports the scheduled room's cancellation.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import com.tencent.cloud.tuikit.engine.extension.TUIConferenceListManager
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine

import io.trtc.tuikit.atomicxcore.api.room.RoomListener

class ScheduledRoomCancelledNotify(
    private val conferenceInfo: TUIConferenceListManager.ConferenceInfo,
    private val userInfo: TUIRoomDefine.UserInfo
) : (RoomListener) -> Unit {
    override fun invoke(listener: RoomListener) {
        // Conversion runs again for every listener this object is applied to.
        listener.onScheduledRoomCancelled(
            RoomInfoConverter.convertConferenceInfo(conferenceInfo),
            RoomInfoConverter.convertUserInfo(userInfo)
        )
    }
}
