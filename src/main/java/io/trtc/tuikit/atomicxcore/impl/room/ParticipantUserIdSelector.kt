/*
 * Selector function that picks a participant's user ID as its identity.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import io.trtc.tuikit.atomicxcore.api.room.RoomParticipant

internal val ParticipantUserIdSelector: (RoomParticipant) -> String = { it.userID }
