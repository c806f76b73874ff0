/*
 * Pairs a live room with its push URLs and a non-null IM group id.
 */
package com.dx.show.app.data.model.entities

data class LivePrepareVO(
    val room: LiveRoomVO = LiveRoomVO(),
    val push: LiveUrlVO = LiveUrlVO(),
    val imGroupId: String = ""
)
