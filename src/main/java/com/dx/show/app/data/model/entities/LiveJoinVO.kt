/*
 * Holds the data for joining a live room: session, scene, room, play URLs, an optional IM group,
 * the heartbeat interval and three online counts.
 */
package com.dx.show.app.data.model.entities

data class LiveJoinVO(
    val sessionId: String = "",
    val watchScene: Int = LiveWatchScene.ROOM.value,
    val room: LiveRoomVO = LiveRoomVO(),
    val play: LiveUrlVO = LiveUrlVO(),
    val imGroupId: String? = null,
    val heartbeatIntervalSeconds: Long = DEFAULT_LIVE_HEARTBEAT_SECONDS,
    val onlineCount: Long = 0,
    val outsideOnlineCount: Long = 0,
    val roomOnlineCount: Long = 0
)
