/*
 * Sends a moment favorite change to the repository and broadcasts it on the event bus, then clears
 * the collecting flag; on failure it logs the error, restores the post's collect count and flag
 * from item, and shows an error.
 */
package com.dx.show.app.viewmodel

import app.logging.CrashLogger
import com.dx.show.app.data.repository.ContentEventBus
import com.dx.show.app.data.repository.ContentRepository
import com.dx.show.app.model.SocialPostItem
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.update

internal suspend fun applyMomentFavorite(
    momentId: Long,
    collected: Boolean,
    model: SocialDetailViewModel,
    expectedId: String,
    item: SocialPostItem
) {
    runCatching {
        ContentRepository.toggleMomentFavorite(momentId, collected)
        ContentEventBus.postFavoriteChanged(momentId, collected)
    }.onSuccess {
        // On either outcome, a post id differing from expectedId means the screen moved to another
        // post, so its state is left untouched.
        if (model.postId != expectedId) return
        model.uiState.update { it.copy(isCollecting = false) }
    }.onFailure { err ->
        if (err is CancellationException) throw err
        if (model.postId != expectedId) return
        CrashLogger.error(err)
        // When the exception has no message, a fixed text is chosen by whether the failed change
        // was a collect or an uncollect.
        val message = err.message ?: if (collected) "收藏失败" else "取消收藏失败"
        // Restore the collect state of the post as it was before the request
        model.uiState.update { current ->
            current.copy(
                post = current.post?.let { post ->
                    if (post.id != item.id) post
                    else post.copy(
                        collectCount = item.collectCount,
                        isCollected = item.isCollected
                    )
                },
                isCollecting = false,
                errorMessage = message
            )
        }
    }
}
