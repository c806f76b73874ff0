/*
 * Describes one user in a managed viewer list: two ids, a nickname, follow and friend flags, block
 * and mute state, and an optional block time stored as text.
 */
package com.dx.show.app.data.model.entities

data class LiveManagedViewerVO(
    val userId: String = "",
    val showId: String = "",
    val nickname: String = "",
    val avatar: String? = null,
    val following: Boolean = false,
    val followedBy: Boolean = false,
    val friend: Boolean = false,
    val blocked: Boolean = false,
    val muted: Boolean = false,
    val blockTime: String? = null
)
