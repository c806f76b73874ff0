/*
 * A stateless function object that returns a participant's userID, for use wherever a key selector
 * over RoomParticipant is wanted.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import io.trtc.tuikit.atomicxcore.api.room.RoomParticipant

internal object UserIdSelector : (RoomParticipant) -> String {
    override fun invoke(participant: RoomParticipant): String = participant.userID
}
