/*
 * Models the live-room events as a closed set. Mute, unmute and kick share the RoomUserAction
 * interface, which gives them a room ID, a target user ID and one matches check, so a consumer can
 * tell whether an action applies to a given user in a given room.
 */
package com.dx.show.app.live

sealed interface LiveEvent {
    data class UserEntered(
        val userId: String,
        val nickname: String,
        val avatar: String,
        val onlineCount: Long,
        val roomOnlineCount: Long,
        val outsideOnlineCount: Long,
        val statsVersion: Long,
    ) : LiveEvent

    data class UserMuted(
        override val roomId: String,
        override val targetUserId: String,
        val reason: String,
    ) : RoomUserAction

    data class UserUnmuted(
        override val roomId: String,
        override val targetUserId: String,
        val reason: String,
    ) : RoomUserAction

    data class UserKicked(
        override val roomId: String,
        override val targetUserId: String,
        val reason: String,
    ) : RoomUserAction

    data class Notice(val content: String) : LiveEvent
    data object Ended : LiveEvent

    sealed interface RoomUserAction : LiveEvent {
        val roomId: String
        val targetUserId: String

        /**
         * Blank IDs never match, even against blank arguments: roomId "" compared with "" returns
         * false because the isNotBlank checks fail first.
         */
        fun matches(roomId: String, userId: String): Boolean =
            this.roomId.isNotBlank() &&
                targetUserId.isNotBlank() &&
                this.roomId == roomId &&
                targetUserId == userId
    }
}
