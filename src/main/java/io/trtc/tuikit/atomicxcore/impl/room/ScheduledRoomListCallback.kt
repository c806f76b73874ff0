/*
 * Merges one page of scheduled conferences into the shared scheduled room list, stores the next
 * cursor, and then reports the page to the optional handler. Errors are only forwarded.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.extension.TUIConferenceListManager

import io.trtc.tuikit.atomicxcore.api.ListResultCompletionHandler
import io.trtc.tuikit.atomicxcore.api.room.RoomInfo

import kotlinx.coroutines.flow.update

class ScheduledRoomListCallback(
    private val requestCursor: String,
    private val roomState: RoomState,
    private val completionHandler: ListResultCompletionHandler<RoomInfo>?
) : TUIConferenceListManager.FetchScheduledConferenceListCallback {

    override fun onError(error: TUICommonDefine.Error, message: String) {
        completionHandler?.onFailure(error.value, message)
    }

    override fun onSuccess(result: TUIConferenceListManager.ScheduledConferenceListResult) {
        // Conferences whose conversion yields null are dropped from the page.
        val roomInfoList = result.conferenceInfoList.mapNotNull { it.toRoomInfo() }
        val cursor = result.cursor
        // An empty request cursor means the first page; later pages only append rooms not yet listed.
        if (requestCursor.isEmpty()) {
            roomState.scheduledRoomList.value = roomInfoList
        } else if (roomInfoList.isNotEmpty()) {
            // For example, with A and B stored, a page of B and C leaves A, B and C stored, while
            // the handler still receives B and C.
            val existingRoomIDs = roomState.scheduledRoomList.value.map { it.roomID }.toSet()
            val newRooms = roomInfoList.filter { it.roomID !in existingRoomIDs }
            if (newRooms.isNotEmpty()) {
                roomState.scheduledRoomList.update { it + newRooms }
            }
        }
        // The cursor is stored on every success, including a first page that cleared the list
        // because it held no rooms.
        roomState.scheduledRoomCursor.value = cursor
        completionHandler?.onSuccess(roomInfoList, cursor)
    }
}
