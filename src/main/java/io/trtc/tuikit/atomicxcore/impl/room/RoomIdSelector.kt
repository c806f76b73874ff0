/*
 * A function value returning the roomID of a given RoomInfo.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import io.trtc.tuikit.atomicxcore.api.room.RoomInfo

internal val RoomIdSelector: (RoomInfo) -> String = { room -> room.roomID }
