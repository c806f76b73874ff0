/*
 * Reduces a member's group mute data to a GroupMuteStatus at a time in seconds.
 */
package com.dx.show.app.core.util

internal data class GroupMuteInfo(
    val allMuted: Boolean,
    val role: Int,
    val muteUntil: Long
) {
    fun muteStatus(nowSeconds: Long): GroupMuteStatus {
        if (allMuted && role == 200) {
            return GroupMuteStatus.ALL
        }
        // A muteUntil of 4294967295 never expires
        if (muteUntil != 4294967295L && muteUntil <= nowSeconds) {
            // For example, a muteUntil of 1000 gives NONE at 1000 but INDIVIDUAL at 999.
            return GroupMuteStatus.NONE
        }
        return GroupMuteStatus.INDIVIDUAL
    }
}
