/*
 * Suspends until `service.getUserInfo` answers through UserInfoContinuationCallback, then stores
 * the resumed value in `userProfile.label`.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import io.trtc.tuikit.atomicxcore.api.room.RoomUser

import kotlinx.coroutines.suspendCancellableCoroutine

internal suspend fun RoomController.fetchUserInfo(roomUser: RoomUser) {
    userProfile.label = suspendCancellableCoroutine { cont ->
        service.getUserInfo(
            roomUser.userID,
            UserInfoContinuationCallback(cont, this)
        )
    }
}
