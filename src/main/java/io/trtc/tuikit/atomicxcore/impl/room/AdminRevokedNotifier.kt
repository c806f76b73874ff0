/*
 * Wraps one RoomUser as a function that, applied to a RoomParticipantListener, calls its
 * onAdminRevoked with that user.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import io.trtc.tuikit.atomicxcore.api.room.RoomParticipantListener
import io.trtc.tuikit.atomicxcore.api.room.RoomUser

internal class AdminRevokedNotifier(private val user: RoomUser) : (RoomParticipantListener) -> Unit {
    override fun invoke(listener: RoomParticipantListener) {
        listener.onAdminRevoked(user)
    }
}
