/*
 * Holds the state of a social post detail screen in a StateFlow and sends one-shot toasts and
 * block prompts through a SharedFlow. Each action launches in viewModelScope, calls a repository,
 * and then either updates the state or emits an event. Results for liking and deleting are dropped
 * when currentDetailKey has changed since the call started, so a late reply cannot overwrite
 * another post's state. A CancellationException is rethrown instead of being reported as an error.
 */
package com.dx.show.app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dx.show.app.data.repository.BlockRepository
import com.dx.show.app.data.repository.ContentRepository
import app.model.SocialDetailCommentItem
import java.util.concurrent.CancellationException
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import app.logging.CrashLogger

/**
 * 动态详情页 ViewModel。
 */
class SocialDetailViewModel : ViewModel() {
    /**
     * Single source of screen state; every change goes through update with copy, so concurrent
     * coroutines each apply their change to the latest value.
     */
    private val _uiState = MutableStateFlow(SocialDetailUiState())
    val uiState: StateFlow<SocialDetailUiState> = _uiState

    // replay = 0 的意义：新订阅者不会收到之前已发出的事件。
    private val _uiEvents = MutableSharedFlow<SocialDetailUiEvent>(
        replay = 0,
        extraBufferCapacity = 8,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    // 对外保持只读，屏幕只消费，不直接改
    val uiEvents: SharedFlow<SocialDetailUiEvent> = _uiEvents

    // 当前详情页的键；异步结果返回时据此判断页面是否已经切换
    private var currentDetailKey: String? = null
    // 正在删除中的评论 ID，防止重复提交
    private val pendingDeletes = mutableSetOf<String>()

    /**
     * After a successful like, it reloads the first page of parent comments for the same key and
     * stores them with a fresh lastRefreshTime. A failed like reports "点赞失败" when the exception
     * has no message.
     */
    fun likePost(noteId: Long) {
        // With no detail key, nothing is sent at all.
        val detailKey = currentDetailKey ?: return
        viewModelScope.launch {
            runCatching { ContentRepository.likeNote(noteId = noteId) }
                .onSuccess {
                    // 点赞成功后重新拉取评论列表
                    runCatching { loadComments(detailKey) }
                        .onSuccess { list ->
                            if (currentDetailKey == detailKey) {
                                // Writes only when the key still matches, so a reply for a page
                                // the user already left is ignored.
                                _uiState.update {
                                    it.copy(
                                        comments = list,
                                        errorMessage = null,
                                        lastRefreshTime = System.currentTimeMillis()
                                    )
                                }
                            }
                        }
                        .onFailure { e ->
                            if (e is CancellationException) throw e
                            if (currentDetailKey == detailKey) {
                                CrashLogger.w(e)
                                _uiState.update { it.copy(errorMessage = e.message) }
                            }
                        }
                }
                .onFailure { e ->
                    if (e is CancellationException) throw e
                    if (currentDetailKey == detailKey) {
                        CrashLogger.w(e)
                        _uiState.update { it.copy(errorMessage = e.message ?: "点赞失败") }
                    }
                }
        }
    }

    /**
     * The comment id must parse to a positive Long, so "abc" or "0" returns at once with no
     * request.
     */
    fun deleteComment(comment: SocialDetailCommentItem) {
        val commentKey = comment.id
        val commentId = commentKey.toLongOrNull()
        if (commentId == null || commentId <= 0) return
        val detailKey = currentDetailKey ?: return
        // add returns false when the id is already pending, so a second tap is ignored until the
        // first request finishes.
        if (!pendingDeletes.add(commentKey)) return
        viewModelScope.launch {
            try {
                val success = ContentRepository.deleteComment(commentId)
                // A page switch during the request drops the result, including the failure toast.
                if (currentDetailKey != detailKey) return@launch
                if (success) {
                    _uiState.update { state ->
                        val result = removeCommentById(state.comments, commentKey)
                        // If no comment with that id is left, the same state object is returned
                        // and nothing is emitted.
                        if (result.removedCount == 0) {
                            state
                        } else {
                            // 帖子评论总数扣减已删除的条数，但不少于剩余列表长度
                            state.copy(
                                post = state.post?.let {
                                    // Example: a count of 10, with 2 removed and 9 left in the
                                    // list, gives 8, which is raised to 9.
                                    it.copy(
                                        commentCount = (it.commentCount - result.removedCount)
                                            .coerceAtLeast(result.comments.size)
                                    )
                                },
                                comments = result.comments,
                                errorMessage = null,
                                lastRefreshTime = System.currentTimeMillis()
                            )
                        }
                    }
                } else {
                    _uiEvents.emit(SocialDetailUiEvent.ShowToast("删除评论失败"))
                }
            } catch (e: CancellationException) {
                // Rethrowing lets cancellation end the coroutine, and finally still releases the
                // id.
                throw e
            } catch (e: Exception) {
                if (currentDetailKey != detailKey) return@launch
                CrashLogger.w(e)
                _uiEvents.emit(SocialDetailUiEvent.ShowToast(e.message ?: "删除评论失败"))
            } finally {
                // Runs after success, failure or cancellation, so the same comment can be deleted
                // again later.
                pendingDeletes.remove(commentKey)
            }
        }
    }

    /**
     * Asks the repository whether the user is already blocked, then shows either a toast or a
     * confirm prompt with userName. No detail-key check is made here; a null userId is ignored.
     */
    fun requestBlockUser(userId: Long?, userName: String) {
        if (userId == null) return
        viewModelScope.launch {
            runCatching { BlockRepository.isUserBlocked(userId) }
                .onSuccess { blocked ->
                    if (blocked) {
                        _uiEvents.emit(SocialDetailUiEvent.ShowToast("该用户已在黑名单中"))
                    } else {
                        _uiEvents.emit(SocialDetailUiEvent.ShowBlockConfirm(userName))
                    }
                }
                .onFailure { e ->
                    if (e is CancellationException) throw e
                    CrashLogger.w(e)
                    _uiEvents.emit(SocialDetailUiEvent.ShowToast(e.message ?: "查询拉黑状态失败"))
                }
        }
    }

    /**
     * A detailKey that is not a number yields an empty list without a request. Only page 1 is
     * fetched, and entries that map to null are skipped.
     */
    private suspend fun loadComments(detailKey: String): List<SocialDetailCommentItem> {
        val noteId = detailKey.toLongOrNull() ?: return emptyList()
        return ContentRepository.getNoteDetailParentCommentPage(noteId = noteId, page = 1)
            .mapNotNull { it.toDetailCommentItemOrNull() }
    }
}
