/*
 * Drives the comment-message list, loading cursor pages either from all messages or from one
 * aggregate chosen through setKeyword, and refreshing when a matching notification arrives.
 * Paging, item storage and refresh come from the cursor-list base class through fetchPage, toItem,
 * copyItem and itemId. Replies go through sendReply, whose busy flag is exposed as submitting and
 * whose results arrive on eventsFlow. loadDetail turns one item into a reply-ready detail and
 * reports it on itemEventsFlow. aggregateId is shared by the notification filter, fetchPage and
 * toItem, and it is read at the moment each of them runs.
 */
package com.dx.show.app.viewmodel

import androidx.lifecycle.viewModelScope
import app.init.ApplicationHolder
import com.dx.show.app.core.util.InteractionMapper
import com.dx.show.app.core.util.messageOrFallback
import com.dx.show.app.data.model.entities.InteractionCursorPageVO
import com.dx.show.app.data.model.entities.InteractionMessageVO
import com.dx.show.app.data.repository.ContentRepository
import com.dx.show.app.data.repository.DramaRepository
import com.dx.show.app.data.repository.InteractionRepository
import app.model.InteractionCommentItem
import app.model.InteractionType
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import app.logging.CrashLogger
import app.resources.StringIds

class InteractionCommentViewModel : InteractionCursorListViewModel<InteractionCommentItem>() {
    private val submittingState = MutableStateFlow(false)
    val submitting: StateFlow<Boolean> = submittingState.asStateFlow()
    /**
     * The extra buffer lets the non-suspending tryEmit in sendReply hand off an error without
     * waiting for a collector.
     */
    private val outcomes = MutableSharedFlow<Outcome>(extraBufferCapacity = 4)
    val eventsFlow: SharedFlow<Outcome> = outcomes.asSharedFlow()
    private val itemEvents = MutableSharedFlow<LoadResult<InteractionCommentItem>>(extraBufferCapacity = 4)
    val itemEventsFlow: SharedFlow<LoadResult<InteractionCommentItem>> = itemEvents.asSharedFlow()

    override val defaultErrorMessage: String = "获取作品评论消息失败"
    override val sourceType: InteractionType = InteractionType.WORK_COMMENT

    /**
     * Id of the item whose detail is loading. While it is non-null, further loadDetail calls
     * return at once and do nothing.
     */
    private var replyingCommentId: String? = null

    /** 当前指定的评论消息聚合 ID，为空时显示全部评论消息。 */
    private var aggregateId: String? = null

    init {
        // 收到匹配当前聚合的新通知时刷新列表。
        viewModelScope.launch {
            // Collects for the ViewModel's lifetime. Only type 1 events pass, and once an
            // aggregate is set, only events for that same aggregate call requestRefresh.
            InteractionRepository.incomingNotifications.collect { event ->
                if (event.type == 1 && (aggregateId == null || event.aggregateId == aggregateId)) {
                    requestRefresh()
                }
            }
        }
    }

    override fun itemId(item: InteractionCommentItem): String = item.id

    /**
     * With an aggregate set, pages come from that aggregate's messages. Otherwise they come from
     * the general feed, and both use the same time and id cursor pair.
     */
    override suspend fun fetchPage(cursorTime: String?, cursorId: String?): InteractionCursorPageVO<InteractionMessageVO> {
        return aggregateId?.let { currentAggregateId ->
            InteractionRepository.fetchAggregateMessages(currentAggregateId, cursorTime, cursorId)
        } ?: InteractionRepository.fetchMessages(cursorTime = cursorTime, cursorId = cursorId)
    }

    override fun toItem(source: InteractionMessageVO, index: Int): InteractionCommentItem {
        return if (aggregateId == null) {
            InteractionMapper.toInteractionItem(source, index)
        } else {
            // Inside an aggregate view, aggregateId is cleared before mapping, so the items shown
            // there carry no aggregate of their own.
            InteractionMapper.toInteractionItem(source.copy(aggregateId = null), index)
        }
    }

    override fun copyItem(item: InteractionCommentItem): InteractionCommentItem {
        // Every copy produced for the base class is flagged as read.
        return item.copy(isRead = true)
    }

    fun sendReply(item: InteractionCommentItem, content: String) {
        val trimmed = content.trim()
        // Both ids must parse to a positive Long. Input such as "abc", "0" or a null commentId
        // becomes null and produces the "评论信息异常" error instead of a request.
        val contentId = item.contentId.toLongOrNull()?.takeIf { it > 0L }
        val parentCommentId = item.commentId?.toLongOrNull()?.takeIf { it > 0L }
        when {
            // If the trimmed content is blank, the call returns without emitting any outcome.
            trimmed.isBlank() -> Unit
            contentId == null || parentCommentId == null -> outcomes.tryEmit(Outcome.Error("评论信息异常"))
            // compareAndSet lets only one reply run at a time. A second call while submitting is
            // true matches no branch and is dropped.
            submittingState.compareAndSet(expect = false, update = true) -> viewModelScope.launch {
                try {
                    // subType 2, 1 and 4 each select a publishing call. Any other value throws and
                    // is reported as an Error outcome carrying that message.
                    when (item.subType) {
                        2 -> ContentRepository.publishShortVideoComment(
                            contentId = contentId,
                            content = trimmed,
                            parentId = parentCommentId,
                        )

                        1 -> ContentRepository.publishMomentComment(
                            contentId = contentId,
                            content = trimmed,
                            parentId = parentCommentId,
                        )

                        4 -> DramaRepository.postComment(
                            episodeVideoId = contentId,
                            content = trimmed,
                            parentId = parentCommentId,
                        )

                        else -> throw IllegalStateException("暂不支持该作品类型")
                    }
                    outcomes.emit(Outcome.Success)
                } catch (error: Exception) {
                    // Cancellation is rethrown so that a cancelled scope is not reported as a
                    // failed reply.
                    if (error is CancellationException) throw error
                    CrashLogger.error(error)
                    outcomes.emit(Outcome.Error(error.message ?: "回复评论失败"))
                } finally {
                    // Resetting the flag in finally reopens sendReply after success, failure or
                    // cancellation.
                    submittingState.value = false
                }
            }
        }
    }

    fun loadDetail(item: InteractionCommentItem) {
        if (replyingCommentId != null) return
        replyingCommentId = item.id
        viewModelScope.launch {
            try {
                InteractionRepository.likeContent(item.contentId, item.subType)
                // An item without an aggregate is used as it is. An aggregate item is replaced by
                // the first record fetched with limit 1, mapped with its aggregateId cleared.
                val detail = if (!item.hasAggregateId) {
                    item
                } else {
                    // 评论聚合按时间游标只返回一条，用于补齐消息携带的作品和用户详情。
                    val message = InteractionRepository.fetchAggregateMessages(item.aggregateId ?: "", limit = 1)
                        .records
                        .firstOrNull()
                    if (message == null) {
                        itemEvents.emit(LoadResult.Error(ApplicationHolder.getApplication().getString(StringIds.detailMissing)))
                        return@launch
                    }
                    InteractionMapper.toInteractionItem(message.copy(aggregateId = null), 0)
                }
                // The detail becomes Ready only if its commentId is a positive Long, which is the
                // same test sendReply applies to parentCommentId. Otherwise the detail-missing
                // string is emitted.
                val commentId = detail.commentId?.toLongOrNull()?.takeIf { it > 0L }
                if (commentId != null) {
                    itemEvents.emit(LoadResult.Ready(detail))
                } else {
                    itemEvents.emit(LoadResult.Error(ApplicationHolder.getApplication().getString(StringIds.detailMissing)))
                }
            } catch (error: Exception) {
                if (error is CancellationException) throw error
                CrashLogger.error(error)
                itemEvents.emit(LoadResult.Error(error.messageOrFallback("获取作品详情失败")))
            } finally {
                // Clearing the id in finally re-enables loadDetail after success, error, the early
                // return or cancellation.
                replyingCommentId = null
            }
        }
    }

    fun toggleLike(commentId: String) {
        // Only the item whose id matches has its liked flag flipped. No request is sent, and an
        // unknown id leaves the list unchanged.
        updateItems { source ->
            source.map { item -> if (item.id == commentId) item.copy(liked = !item.liked) else item }
        }
    }

    /**
     * 设置当前指定消息。
     */
    fun setKeyword(keyword: String?) {
        // The keyword is trimmed, so " 42 " becomes "42". Null or whitespace-only input returns
        // the view to all messages, and no refresh is started here.
        aggregateId = keyword?.trim()?.takeIf(String::isNotBlank)
    }
}
