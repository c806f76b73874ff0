/*
 * Toggles a short video's favorite state through the content repository. On success it updates the
 * matching local item and then broadcasts the new state on the event bus. A false result emits a
 * CollectFailed event instead, and so does any exception other than cancellation. That event
 * carries the state before the toggle plus a message, and the local item is left unchanged.
 */
package com.dx.show.app.viewmodel

import app.logging.CrashLogger
import com.dx.show.app.data.repository.ContentEventBus
import com.dx.show.app.data.repository.ContentRepository
import java.util.concurrent.CancellationException

internal suspend fun FeedDetailViewModel.toggleCollectById(videoId: Long, isFavorite: Boolean, targetId: String) {
    try {
        val success = ContentRepository.toggleShortVideoFavorite(videoId, isFavorite)
        if (!success) {
            toastEvents.emit(
                NoteEvent.CollectFailed(
                    targetId,
                    !isFavorite,
                    if (isFavorite) "收藏失败" else "取消收藏失败"
                )
            )
            return
        }
        updateLocalItem(targetId, false, ItemFlagUpdater(isFavorite))
        ContentEventBus.postFavoriteState(videoId, isFavorite)
    } catch (e: CancellationException) {
        // Rethrown so that coroutine cancellation propagates instead of being reported as a failed
        // collect.
        throw e
    } catch (throwable: Throwable) {
        CrashLogger.w(throwable)
        toastEvents.emit(
            NoteEvent.CollectFailed(
                targetId,
                !isFavorite,
                throwable.message ?: if (isFavorite) "收藏失败" else "取消收藏失败"
            )
        )
    }
}
