/*
 * Keeps the shared RoomState in step with scheduled-conference callbacks from
 * TUIConferenceListManager, and publishes matching notifications on its event bus. Each callback
 * edits `roomList`, `currentRoom`, or both, always by matching on room ID. Only the cancel,
 * scheduled and will-start paths emit events. Cancellation of the room in use also removes it from
 * `RoomLookup`. Owner changes touch only `currentRoom`, and will-start only emits an event.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import com.tencent.cloud.tuikit.engine.extension.TUIConferenceListManager
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine

import io.trtc.tuikit.atomicxcore.api.room.RoomInfo
import io.trtc.tuikit.atomicxcore.api.room.RoomStatus

import kotlinx.coroutines.flow.update

/**
 * The observer holds no state of its own; every update goes through the injected `state`, so it
 * must be registered with the same RoomState the UI reads.
 */
internal class ConferenceListObserver(
    private val state: RoomState
) : TUIConferenceListManager.Observer() {

    override fun onConferenceDidCancelled(
        conferenceInfo: TUIConferenceListManager.ConferenceInfo,
        reason: TUIConferenceListManager.ConferenceCancelReason,
        operateUser: TUIRoomDefine.UserInfo
    ) {
        val roomId = conferenceInfo.basicRoomInfo.roomId
        // The check runs before the non-null assertion, so a null room ID counts as "not current"
        // here and then throws on the next line.
        val isCurrentRoom = state.currentRoom.value.roomID == roomId
        val cancelledRoomId = roomId!!

        // The room leaves the list whatever the reason, including reasons the branches below
        // ignore.
        state.roomList.update { list -> list.filterNot { it.roomID == cancelledRoomId } }

        // When the cancelled room is the current one, only an admin cancellation resets it to an
        // empty RoomInfo and emits RoomEndedNotify; any other reason for the current room changes
        // only the list.
        if (isCurrentRoom && reason == TUIConferenceListManager.ConferenceCancelReason.CANCELLED_BY_ADMIN) {
            state.currentRoom.value = RoomInfo()
            state.eventBus.emit(RoomEndedNotify(conferenceInfo))
            RoomLookup.instance.removeRoom(roomId)
        } else if (!isCurrentRoom) {
            // For rooms not in use, only the two listed reasons produce a user-facing notify; any
            // other reason is silent.
            when (reason) {
                TUIConferenceListManager.ConferenceCancelReason.CANCELLED_BY_ADMIN ->
                    state.eventBus.emit(ScheduledRoomCancelledNotify(conferenceInfo, operateUser))
                TUIConferenceListManager.ConferenceCancelReason.REMOVED_FROM_ATTENDEES ->
                    state.eventBus.emit(RemovedFromScheduledRoomNotify(conferenceInfo, operateUser))
                else -> {}
            }
        }
    }

    override fun onConferenceInfoChanged(
        conferenceInfo: TUIConferenceListManager.ConferenceInfo,
        modifyFlagList: List<TUIConferenceListManager.ConferenceModifyFlag>
    ) {
        val converted = conferenceInfo.toRoomInfo()
        val room = converted.copy(
            roomName = if (modifyFlagList.contains(TUIConferenceListManager.ConferenceModifyFlag.ROOM_NAME)) {
                converted.roomName
            } else {
                converted.roomName
            },
            scheduledStartTime = if (modifyFlagList.contains(TUIConferenceListManager.ConferenceModifyFlag.SCHEDULE_START_TIME)) {
                converted.scheduledStartTime
            } else {
                converted.scheduledStartTime
            },
            scheduledEndTime = if (modifyFlagList.contains(TUIConferenceListManager.ConferenceModifyFlag.SCHEDULE_END_TIME)) {
                converted.scheduledEndTime
            } else {
                converted.scheduledEndTime
            }
        )
        // The current room is replaced wholesale by the converted info, not merged field by field.
        if (room.roomID == state.currentRoom.value.roomID) {
            state.currentRoom.update { room }
        }
        // The list entry for this room is updated through `updateEntity`, using `RoomIdSelector`
        // as the key.
        state.roomList.updateEntity(room, RoomIdSelector)
    }

    override fun onConferenceOwnerChanged(
        conferenceInfo: TUIConferenceListManager.ConferenceInfo,
        newOwner: TUIRoomDefine.UserInfo,
        oldOwner: TUIRoomDefine.UserInfo
    ) {
        // The scheduled list entry is left unchanged; only the current room gets the new owner.
        state.currentRoom.update { roomInfo ->
            if (roomInfo.roomID == conferenceInfo.basicRoomInfo.roomId) {
                roomInfo.copy(roomOwner = newOwner.toRoomUser())
            } else {
                roomInfo
            }
        }
    }

    override fun onConferenceScheduled(conferenceInfo: TUIConferenceListManager.ConferenceInfo) {
        val roomInfo = conferenceInfo.toRoomInfo()
        // The room is added through `RoomScheduleFilter`, but the AddedToScheduledRoomNotify below
        // is emitted whether or not the filter kept it.
        state.roomList.addEntity(roomInfo, RoomScheduleFilter)
        state.eventBus.emit(AddedToScheduledRoomNotify(roomInfo))
    }

    override fun onConferenceStatusUpdated(
        conferenceInfo: TUIConferenceListManager.ConferenceInfo,
        status: TUIConferenceListManager.ConferenceStatus
    ) {
        // Only RUNNING maps to RoomStatus.RUNNING; every other conference status, including ones
        // that are not really "scheduled", maps to SCHEDULED.
        val roomStatus = if (status == TUIConferenceListManager.ConferenceStatus.RUNNING) {
            RoomStatus.RUNNING
        } else {
            RoomStatus.SCHEDULED
        }
        state.roomList.update { list ->
            list.map { rm ->
                if (rm.roomID == conferenceInfo.basicRoomInfo.roomId) {
                    rm.copy(roomStatus = roomStatus)
                } else {
                    rm
                }
            }
        }
        state.currentRoom.update { room ->
            if (room.roomID == conferenceInfo.basicRoomInfo.roomId) {
                room.copy(roomStatus = roomStatus)
            } else {
                room
            }
        }
    }

    /**
     * Nothing in state changes; listeners get the reminder through RoomWillStartEvent alone.
     */
    override fun onConferenceWillStart(conferenceInfo: TUIConferenceListManager.ConferenceInfo) {
        val roomInfo = conferenceInfo.toRoomInfo()
        state.eventBus.emit(RoomWillStartEvent(roomInfo))
    }

    override fun onScheduleAttendeesUpdated(
        conferenceInfo: TUIConferenceListManager.ConferenceInfo,
        leftUsers: List<TUIRoomDefine.UserInfo>,
        joinedUsers: List<TUIRoomDefine.UserInfo>
    ) {
        // A set gives constant-time membership checks while filtering each room's attendees.
        val leftUserIds = leftUsers.map { it.userId }.toSet()
        val joinedRoomUsers = joinedUsers.map { user -> user.toRoomUser() }

        state.roomList.update { list ->
            list.map { rm ->
                if (rm.roomID == conferenceInfo.basicRoomInfo.roomId) {
                    // Departures are removed first, then the joiners are passed to
                    // `mergeAttendees`. For example, attendees [a, b] with left [b] and joined [c]
                    // become [a], which is then merged with [c].
                    val filteredAttendees = rm.scheduleAttendees.filterNot { it.userID in leftUserIds }
                    rm.copy(scheduleAttendees = state.mergeAttendees(filteredAttendees, joinedRoomUsers))
                } else {
                    rm
                }
            }
        }

        state.currentRoom.update { room ->
            if (room.roomID == conferenceInfo.basicRoomInfo.roomId) {
                val filteredAttendees = room.scheduleAttendees.filterNot { it.userID in leftUserIds }
                room.copy(scheduleAttendees = state.mergeAttendees(filteredAttendees, joinedRoomUsers))
            } else {
                room
            }
        }
    }
}
