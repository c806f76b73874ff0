/*
 * Holds an engine room and a handled-by-other flag, and when invoked with a RoomListener calls
 * onCallHandledByOtherDevice with the room converted by RoomModelMapper and its status always set
 * to RUNNING.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.room.RoomListener
import io.trtc.tuikit.atomicxcore.api.room.RoomStatus

internal class CallHandledByOtherDeviceEvent(
    private val roomInfo: TUIRoomDefine.RoomInfo,
    private val handledByOther: Boolean,
) : (RoomListener) -> Unit {
    override fun invoke(listener: RoomListener) {
        listener.onCallHandledByOtherDevice(
            RoomModelMapper.toRoomInfo(roomInfo, RoomStatus.RUNNING),
            handledByOther
        )
    }
}
