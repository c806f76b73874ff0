/*
 * Result of a room-creation attempt: either the created LiveRoomVO or a failure message to show.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.model.entities.LiveRoomVO

sealed interface CreateRoomEvent {
    data class Created(
        val room: LiveRoomVO
    ) : CreateRoomEvent

    data class Failed(
        val message: String
    ) : CreateRoomEvent
}
