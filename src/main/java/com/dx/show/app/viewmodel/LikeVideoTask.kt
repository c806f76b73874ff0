/*
 * Runs a short-video like or unlike inside KeyedLockRunner.withLock, keyed by the short-video
 * content type and the video id. Inside that block it snapshots the item's current like state and
 * calls the repository. It then either updates the local item and posts the new state, or emits
 * LikeFailed with the state the UI should restore.
 */
package com.dx.show.app.viewmodel

import app.logging.CrashLogger
import com.dx.show.app.core.util.ContentType
import com.dx.show.app.core.util.KeyedLockRunner
import com.dx.show.app.core.util.setLiked
import com.dx.show.app.data.repository.ContentEventBus
import com.dx.show.app.data.repository.ContentRepository
import java.util.concurrent.CancellationException

/** 以视频 id 为键加锁后执行点赞任务 */
internal suspend fun FeedDetailViewModel.likeVideo(id: Long, key: String, actionLike: Boolean) {
        KeyedLockRunner.withLock(ContentType.SHORT_VIDEO, id.toString()) {
            likeVideoTask(id, key, actionLike)
        }
}

/** 在锁内：调接口并处理结果 */
internal suspend fun FeedDetailViewModel.likeVideoTask(id: Long, key: String, actionLike: Boolean) {
        // Snapshot taken before the request. It stays null when key is absent from itemMap or the
        // item is a short drama.
        var currentStatus: Boolean? = null
        itemMap[key]?.let { item ->
            if (!item.isShortDrama) {
                currentStatus = item.isLiked
            }
        }
        try {
            val result = ContentRepository.toggleShortVideoLike(
                id = id,
                isLike = actionLike
            )

            if (result) {
                updateLocalItem(key, false) {
                    setLiked(actionLike)
                }
                ContentEventBus.postLikeState(id, actionLike)
            } else {
                // Prefers the snapshot over the inverse of the action. If the item was already
                // liked and a like fails, previousStatus is true, not false.
                val fallbackStatus = currentStatus ?: !actionLike
                eventFlow.emit(
                    NoteEvent.LikeFailed(
                        itemId = key,
                        previousStatus = fallbackStatus,
                        message = if (actionLike) "点赞失败" else "取消点赞失败"
                    )
                )
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            CrashLogger.w(e)
            val fallbackStatus = currentStatus ?: !actionLike
            eventFlow.emit(
                NoteEvent.LikeFailed(
                    itemId = key,
                    previousStatus = fallbackStatus,
                    message = e.message ?: if (actionLike) "点赞失败" else "取消点赞失败"
                )
            )
        }
}
