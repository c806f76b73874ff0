/*
 * Keeps an engine conference record. Invoked with a RoomListener, it converts the record to the
 * API room form and reports that the room ended.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import com.tencent.cloud.tuikit.engine.extension.TUIConferenceListManager

import io.trtc.tuikit.atomicxcore.api.room.RoomListener

class RoomEndedNotify(
    private val conferenceInfo: TUIConferenceListManager.ConferenceInfo,
) : (RoomListener) -> Unit {
    override fun invoke(listener: RoomListener) {
        listener.onRoomEnded(RoomInfoConverter.convertConferenceInfo(conferenceInfo))
    }
}
