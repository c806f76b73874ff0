/*
 * Pairs userId and targetUserId with three flags; the flags default to false and the ids to null.
 */
package com.dx.show.app.data.model.entities

data class FollowStatusVO(
    val userId: Long? = null,
    val targetUserId: Long? = null,
    val following: Boolean = false,
    val followedBy: Boolean = false,
    val friend: Boolean = false
)
