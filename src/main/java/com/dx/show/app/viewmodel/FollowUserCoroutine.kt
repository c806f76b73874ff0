/*
 * Sends a follow or unfollow request and reconciles the view model with the result. Success
 * applies the returned status. Failure logs the error, restores the followed flag to
 * rollbackFollowed and emits FollowFailed. Each branch acts only if this request is still the
 * latest one for the shown profile.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.repository.ContentRepository
import app.logging.CrashLogger
import java.util.concurrent.CancellationException

@Suppress("FunctionName")
internal suspend fun UserProfileViewModel.followUserCoroutine(
    numericUserId: Long?,
    follow: Boolean,
    requestId: Int,
    model: UserProfileViewModel,
    userId: String,
    rollbackFollowed: Boolean
) {
    runCatching {
        // A null numericUserId throws here and takes the failure path. Cancellation is rethrown
        // below instead of being reported as a failure.
        ContentRepository.updateFollowStatus(numericUserId!!, follow)
    }.onSuccess { followVO ->
        // Only apply results that belong to the latest request for the shown profile.
        if (requestId == model.followRequestId && model.profileUserId == userId) {
            model.applyFollowStatus(userId, followVO)
        }
    }.onFailure { error ->
        if (error is CancellationException) throw error
        if (requestId == model.followRequestId && model.profileUserId == userId) {
            CrashLogger.error(error)
            model.updateFollowedFlag(userId, rollbackFollowed)
            model.eventFlow.emit(
                UserProfileViewModel.UiEvent.FollowFailed(
                    message = error.message ?: if (follow) "关注失败" else "取消关注失败",
                    rollbackFollowed = rollbackFollowed
                )
            )
        }
    }
}
