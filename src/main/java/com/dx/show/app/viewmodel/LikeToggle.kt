/*
 * Sends a like or unlike request for an author through DramaRepository. On success it updates the
 * matching local item and broadcasts the change. It emits LikeFailed when the call returns false
 * or throws.
 */
package com.dx.show.app.viewmodel

import app.logging.CrashLogger
import com.dx.show.app.core.util.setLiked
import com.dx.show.app.data.repository.ContentEventBus
import com.dx.show.app.data.repository.DramaRepository
import com.dx.show.app.model.FeedVideoItem
import java.util.concurrent.CancellationException

/** 调接口并处理结果 */
internal suspend fun FeedDetailViewModel.likeToggle(authorId: Long, actionLike: Boolean, item: FeedVideoItem) {
        try {
            val result = DramaRepository.setLiked(authorId, actionLike)
            if (result) {
                updateLocalItem(item.id, true) {
                    setLiked(actionLike)
                }
                // The change is posted only after the local item has been updated, so listeners
                // and local state agree.
                ContentEventBus.postCommentLiked(authorId, actionLike)
            } else {
                // A false result means the request was rejected. previousStatus = !actionLike lets
                // the UI revert: a failed like (true) restores false.
                eventFlow.emit(
                    NoteEvent.LikeFailed(
                        itemId = item.id,
                        previousStatus = !actionLike,
                        message = if (actionLike) "点赞失败" else "取消点赞失败"
                    )
                )
            }
        } catch (e: Throwable) {
            // Throwable is caught broadly, so cancellation must be rethrown to let the coroutine
            // stop instead of emitting LikeFailed.
            if (e is CancellationException) {
                throw e
            }
            CrashLogger.w(e)
            eventFlow.emit(
                NoteEvent.LikeFailed(
                    itemId = item.id,
                    previousStatus = !actionLike,
                    message = e.message ?: if (actionLike) "点赞失败" else "取消点赞失败"
                )
            )
        }
}
