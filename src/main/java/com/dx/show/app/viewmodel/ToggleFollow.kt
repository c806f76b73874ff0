/*
 * Sends a follow or unfollow request for a user whose follow state the UI has already changed. On
 * failure, it restores originalFollowState and sets an error message.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.repository.ContentRepository
import java.util.concurrent.CancellationException
import app.logging.CrashLogger
import app.model.FeedLikeUserItem

internal suspend fun FeedCommentViewModel.toggleFollow(
    userId: Long,
    follow: Boolean,
    user: FeedLikeUserItem,
    originalFollowState: Boolean
) {
    try {
        ContentRepository.updateFollowStatus(userId = userId, follow = follow)
    } catch (error: Throwable) {
        // Cancellation passes straight through, skipping both the rollback and the error message.
        if (error is CancellationException) throw error
        CrashLogger.error(error)
        // Roll the optimistic follow state back.
        updateFollowState(user.userId, originalFollowState)
        uiState.value = uiState.value.copy(
            errorMessage = error.message ?: if (follow) "关注失败" else "取消关注失败"
        )
    } finally {
        // Runs on success, failure and cancellation, so the user can be toggled again.
        followInFlightIds.remove(user.userId)
    }
}
