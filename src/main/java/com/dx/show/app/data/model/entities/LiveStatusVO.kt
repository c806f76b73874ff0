/*
 * Holds a room's raw status code and converts it to LiveRoomStatus on every read.
 */
package com.dx.show.app.data.model.entities

data class LiveStatusVO(
    val roomId: String = "",
    val liveStatus: Int = LiveRoomStatus.PREPARING.value
) {
    val status: LiveRoomStatus
        get() = LiveRoomStatus.from(liveStatus)
}
