/*
 * Toggles the like on the shown moment optimistically: the UI state flips the flag and count at
 * once, then the repository call and event-bus notice follow, and a failure restores the earlier
 * values and shows an error.
 */
package com.dx.show.app.viewmodel

import app.logging.CrashLogger
import app.model.ContentType
import com.dx.show.app.core.util.KeyedLockRunner
import com.dx.show.app.data.repository.ContentEventBus
import com.dx.show.app.data.repository.ContentRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.update

internal suspend fun likeMoment(model: SocialDetailViewModel, id: String) {
    KeyedLockRunner.withKeyedLock(ContentType.SOCIAL, id) {
        val item = model.uiState.value.post
            ?.takeIf { it.id == id }
            ?: return@withKeyedLock

        // A non-numeric id can't be sent to the repository, so the toggle stops before any state
        // changes.
        val momentId = item.id.toLongOrNull() ?: return@withKeyedLock
        val wasLiked = item.isLiked
        val newLikeState = !wasLiked
        // Unliking never drives the count below zero: a count of 0 stays 0, while liking at 5
        // gives 6.
        val newLikeCount = if (wasLiked) {
            (item.likeCount - 1).coerceAtLeast(0)
        } else {
            item.likeCount + 1
        }

        // Optimistic update, rolled back if the request fails
        model.updateState { current ->
            current.copy(
                post = item.copy(
                    likeCount = newLikeCount,
                    isLiked = newLikeState
                ),
                errorMessage = null
            )
        }

        try {
            ContentRepository.toggleMomentLike(momentId, newLikeState)
            ContentEventBus.postLikeChanged(momentId, newLikeState)
        } catch (err: CancellationException) {
            throw err
        } catch (err: Exception) {
            CrashLogger.error(err)
            val message = err.message ?: if (newLikeState) "点赞失败" else "取消点赞失败"
            // Rollback uses item, the snapshot read before the optimistic update, and is skipped
            // if another post is now shown.
            model.updateState { current ->
                if (current.post?.id != id) {
                    current
                } else {
                    current.copy(
                        post = current.post?.copy(
                            likeCount = item.likeCount,
                            isLiked = item.isLiked
                        ),
                        errorMessage = message
                    )
                }
            }
        }
    }
}
