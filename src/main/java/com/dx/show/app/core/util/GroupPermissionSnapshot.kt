package com.dx.show.app.core.util

/**
 * What the signed-in member may do in a group: whether the whole group is muted, the member's role
 * and when the member's own mute ends.
 */
data class GroupPermissionSnapshot(
    val isAllMuted: Boolean,
    val role: Int,
    val muteUntil: Long,
)
