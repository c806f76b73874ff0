/*
 * Flips the like on a post with an optimistic local update, sends the change to the server,
 * broadcasts it on success, and restores the earlier count and flag on failure.
 */
package com.dx.show.app.viewmodel

import app.model.ContentType
import com.dx.show.app.core.util.KeyedLockRunner
import com.dx.show.app.data.repository.ContentEventBus
import com.dx.show.app.data.repository.ContentRepository
import com.dx.show.app.model.SocialPostItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.logging.CrashLogger as Logger
import java.util.concurrent.CancellationException

class ToggleLikeLaunch(
    private val item: SocialPostItem,
    private val model: SocialViewModel
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        KeyedLockRunner.withKeyedLock(ContentType.SOCIAL, item.id) {
            // Uses the post as it is currently listed rather than the passed copy, and falls back
            // to item when the post is no longer in the list.
            val current = withContext(Dispatchers.Default) {
                model.uiStateFlow.value.posts.firstOrNull { it.id == item.id } ?: item
            }
            // A non-numeric id ends the call with no change.
            val id = current.id.toLongOrNull() ?: return@withKeyedLock
            val shouldLike = !current.isLiked

            // Optimistic update; reverted below if the request fails.
            model.updateItem(current.id) {
                copy(
                    likeCount = if (shouldLike) likeCount + 1 else (likeCount - 1).coerceAtLeast(0),
                    isLiked = shouldLike
                )
            }

            try {
                ContentRepository.toggleMomentLike(id, shouldLike)
                ContentEventBus.postLikeChanged(id, shouldLike)
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                Logger.w(e)
                model.updateItem(current.id) {
                    // Restores the values captured before the optimistic change rather than
                    // reversing the arithmetic.
                    copy(likeCount = current.likeCount, isLiked = current.isLiked)
                }
                model.eventFlow.emit(SocialViewModel.SocialEvent.ErrorEvent(e.message ?: "点赞失败"))
            }
        }
    }
}
