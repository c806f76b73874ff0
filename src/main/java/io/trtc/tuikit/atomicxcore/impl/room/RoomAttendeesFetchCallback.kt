/*
 * Stores one page of scheduled attendees for a single room ID. The converted users go onto the
 * current room, if it has that ID, and onto any matching entry in the scheduled room list. The
 * page and its cursor then go to the handler, and errors are forwarded unchanged.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.extension.TUIConferenceListManager

import io.trtc.tuikit.atomicxcore.api.ListResultCompletionHandler
import io.trtc.tuikit.atomicxcore.api.room.RoomUser

import kotlinx.coroutines.flow.update

class RoomAttendeesFetchCallback(
    private val roomId: String,
    private val roomState: RoomState,
    private val completionHandler: ListResultCompletionHandler<RoomUser>?
) : TUIConferenceListManager.FetchScheduledAttendeesCallback {

    override fun onError(error: TUICommonDefine.Error, message: String) {
        completionHandler?.onFailure(error.value, message)
    }

    override fun onSuccess(result: TUIConferenceListManager.ScheduledAttendeesResult) {
        val attendees = result.scheduleAttendees.map { it.toRoomUser() }
        val cursor = result.cursor
        if (roomId == roomState.currentRoom.value.roomID) {
            // Each page replaces the stored attendees instead of appending, so after a second page
            // only that page's users remain.
            roomState.currentRoom.update { it.copy(attendees = attendees) }
        }
        roomState.scheduledRoomList.update { list ->
            list.map { if (it.roomID == roomId) it.copy(attendees = attendees) else it }
        }
        completionHandler?.onSuccess(attendees, cursor)
    }
}
