/*
 * Follows the same flow as the by-id variant, but calls the drama repository's favorite toggle. On
 * success it updates the local item keyed by the model's id, passing true where the by-id variant
 * passes false, and then posts the state on the event bus. A failure emits CollectFailed with the
 * previous state. An exception's own message takes precedence over the fallback text.
 */
package com.dx.show.app.viewmodel

import app.logging.CrashLogger
import com.dx.show.app.data.repository.ContentEventBus
import com.dx.show.app.data.repository.DramaRepository
import com.dx.show.app.model.FeedVideoItem
import java.util.concurrent.CancellationException

internal suspend fun FeedDetailViewModel.toggleCollect(videoId: Long, isFavorite: Boolean, model: FeedVideoItem) {
    try {
        val success = DramaRepository.toggleFavorite(videoId, isFavorite)
        if (!success) {
            toastEvents.emit(
                NoteEvent.CollectFailed(
                    model.id,
                    !isFavorite,
                    if (isFavorite) "收藏失败" else "取消收藏失败"
                )
            )
            return
        }
        updateLocalItem(model.id, true, CollectItemUpdater(isFavorite))
        ContentEventBus.postFavoriteState(videoId, isFavorite)
    } catch (e: CancellationException) {
        throw e
    } catch (throwable: Throwable) {
        CrashLogger.w(throwable)
        toastEvents.emit(
            NoteEvent.CollectFailed(
                model.id,
                !isFavorite,
                throwable.message ?: if (isFavorite) "收藏失败" else "取消收藏失败"
            )
        )
    }
}
