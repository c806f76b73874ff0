/*
 * Sends a follow or unfollow request for an author and, on success, syncs local follow state from
 * the returned user. On failure it logs the error and emits FollowFailed, keyed by the note id, so
 * the UI can roll back.
 */
package com.dx.show.app.viewmodel

import app.logging.CrashLogger
import com.dx.show.app.data.repository.ContentRepository
import java.util.concurrent.CancellationException

/** 更新关注状态，失败时发出 FollowFailed 事件 */
internal suspend fun FeedDetailViewModel.followUpdate(resolvedAuthorId: Long, actionFollow: Boolean, followId: String, noteId: String) {
        runCatching {
            ContentRepository.updateFollowStatus(
                authorId = resolvedAuthorId,
                follow = actionFollow
            )
        }
            .onSuccess { result ->
                val user = result
                // Uses the server's following value rather than actionFollow, so local state
                // matches what the server reports.
                updateFollowState(followId, user.following)

            }
            .onFailure { e ->
                if (e is CancellationException) {
                    // runCatching also catches coroutine cancellation, so it is rethrown here
                    // instead of being reported as a failed follow.
                    throw e
                }
                CrashLogger.w(e)
                eventFlow.emit(
                    NoteEvent.FollowFailed(
                        itemId = noteId,
                        previousStatus = !actionFollow,
                        message = e.message ?: if (actionFollow) "关注失败" else "取消关注失败"
                    )
                )
            }
}
