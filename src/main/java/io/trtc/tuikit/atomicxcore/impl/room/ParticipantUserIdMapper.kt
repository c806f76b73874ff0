/*
 * Mapping function that reduces a participant to its user ID.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import io.trtc.tuikit.atomicxcore.api.room.RoomParticipant

internal val ParticipantUserIdMapper: (RoomParticipant) -> String = { it.userID }
