/*
 * Carries one viewer heartbeat reply; both status codes may be null, and the watch scene defaults
 * to room.
 */
package com.dx.show.app.data.model.entities

data class LiveViewerHeartbeatVO(
    val sessionId: String = "",
    val sessionStatus: Int? = null,
    val liveStatus: Int? = null,
    val banReason: String = "",
    val watchScene: Int = LiveWatchScene.ROOM.value
)
