/*
 * Key function that identifies a participant by its user ID.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import io.trtc.tuikit.atomicxcore.api.room.RoomParticipant

internal val ParticipantUserIdKey: (RoomParticipant) -> String = { it.userID }
