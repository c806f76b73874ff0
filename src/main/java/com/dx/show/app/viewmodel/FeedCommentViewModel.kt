/*
 * Holds the state of a short-video comment panel: the comment list with cursor paging, expandable
 * reply threads, the like and view user lists, and publishing, deleting and follow actions. All
 * screen state lives in one StateFlow that each step replaces through copy. One-off messages such
 * as toasts and page-close requests go through a separate SharedFlow. The noteId field is the
 * shared key: it must be set through bindNote or refreshNote before the other calls do anything.
 * Every coroutine captures the id it started with and drops its result if noteId changed while it
 * was suspended.
 */
package com.dx.show.app.viewmodel

import android.os.SystemClock
import androidx.lifecycle.viewModelScope
import com.dx.show.app.core.util.ErrorAction
import com.dx.show.app.core.util.mergeById
import com.dx.show.app.core.util.messageOrFallback
import com.dx.show.app.core.util.prependUnique
import com.dx.show.app.core.util.toCommentItem
import com.dx.show.app.core.util.toCommentItems
import com.dx.show.app.core.util.toErrorAction
import com.dx.show.app.core.util.toReplyItem
import com.dx.show.app.core.util.toReplyItems
import com.dx.show.app.data.model.entities.ContentCommentVO
import com.dx.show.app.data.model.entities.CursorPageVO
import com.dx.show.app.data.repository.AuthSessionManager
import com.dx.show.app.data.repository.ContentEventBus
import com.dx.show.app.data.repository.ContentRepository
import com.dx.show.app.data.repository.ContentUserCursorPage
import com.dx.show.app.model.FeedVideoItem
import com.dx.show.core.base.vm.BaseViewModel
import app.error.ApiErrorCode
import app.error.AppException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.logging.CrashLogger
import app.model.FeedLikeUserItem
import app.model.ShortVideoCounts
import app.model.SocialDetailCommentItem
import com.dx.show.app.data.repository.ContentState

/**
 * requestVideoDetail can be injected, for example in tests; by default it calls invokeForVideo on
 * a new VideoLoadAction.
 */
class FeedCommentViewModel(
    private val requestVideoDetail: suspend (Long) -> FeedVideoItem = VideoLoadAction()::invokeForVideo
) : BaseViewModel() {
    /**
     * This is the single source of truth for the panel; every update reads the latest value and
     * writes back a modified copy.
     */
    private val _uiState = MutableStateFlow(FeedCommentUiState())
    val uiState: StateFlow<FeedCommentUiState> = _uiState.asStateFlow()

    /**
     * With extraBufferCapacity 4, emit does not suspend while up to four messages are waiting for
     * slow collectors. With no collector at all, a SharedFlow without replay drops the emission.
     */
    private val _events = MutableSharedFlow<FeedCommentMessage>(extraBufferCapacity = 4)
    val events: SharedFlow<FeedCommentMessage> = _events.asSharedFlow()

    /**
     * An empty string means no note is bound. Every coroutine compares this field with its
     * captured id after it resumes.
     */
    private var noteId: String = ""
    /**
     * These cached counts are the defaults for refreshNote and are reused by loadComments and
     * insertPublishedComment when they build state.
     */
    private var commentCount: Int = 0
    private var likeCount: Int = 0
    private var browseCount: Int = 0
    /**
     * Each set keeps a duplicate tap from starting a second request for the same id, because add
     * returns false while the id is present. viewModelScope runs on the main dispatcher, so the
     * sets are touched from one thread.
     */
    private val followInFlightIds = mutableSetOf<String>()
    private val deleteInFlightIds = mutableSetOf<String>()

    /**
     * The collector runs for the ViewModel's lifetime and checks noteId when each event arrives,
     * so events for other notes are ignored. A ShortVideo event with counts overwrites all three
     * cached counts and the matching UI fields.
     */
    init {
        viewModelScope.launch {
            ContentEventBus.events.collect { event ->
                if (event.contentId != noteId) return@collect
                (event as? ContentState.ShortVideo)?.counts?.let { counts ->
                    commentCount = counts.commentCount
                    likeCount = counts.likeCount
                    browseCount = counts.playCount
                    _uiState.value = _uiState.value.copy(
                        commentCount = counts.commentCount,
                        likeCount = counts.likeCount,
                        browseCount = counts.playCount
                    )
                }
                // This block runs after the ShortVideo block, so when an event carries both, its
                // commentCount value is the one kept.
                event.commentCount?.let { count ->
                    commentCount = count
                    _uiState.value = _uiState.value.copy(commentCount = count)
                }
            }
        }
    }

    /**
     * Binds a note without loading comments. A blank id, or the id that is already bound, returns
     * early, so rebinding the same note keeps its loaded list.
     */
    fun bindNote(noteId: String, commentCount: Int, likeCount: Int, browseCount: Int) {
        // Trimming means " 42 " and "42" count as the same note, both here and in the comparison
        // below.
        val normalizedNoteId = noteId.trim()
        if (normalizedNoteId.isBlank() || normalizedNoteId == this.noteId) return
        this.noteId = normalizedNoteId
        this.commentCount = commentCount
        this.likeCount = likeCount
        this.browseCount = browseCount
        // Switching notes replaces the whole state with a fresh FeedCommentUiState, which drops
        // comments, cursors, user lists and flags from the previous note.
        _uiState.value = FeedCommentUiState(
            commentCount = commentCount,
            likeCount = likeCount,
            browseCount = browseCount
        )
    }

    /**
     * Each parameter defaults to the current field, so calling refreshNote() with no arguments
     * reloads the first page of the bound note.
     */
    fun refreshNote(
        noteId: String = this.noteId,
        commentCount: Int = this.commentCount,
        likeCount: Int = this.likeCount,
        browseCount: Int = this.browseCount
    ) {
        val normalizedNoteId = noteId.trim()
        if (normalizedNoteId.isBlank()) return
        val current = _uiState.value
        // Any load already in flight makes this call return silently. That includes a like or view
        // page load, because sendNoteAction uses the same isRefreshing and isLoadingMore flags.
        if (current.isRefreshing || current.isLoading || current.isLoadingMore) return
        val changed = normalizedNoteId != this.noteId
        this.noteId = normalizedNoteId
        this.commentCount = commentCount
        this.likeCount = likeCount
        this.browseCount = browseCount
        // A new note starts from an empty state. The same note keeps its current comments, which
        // loadComments then combines with the fresh first page.
        _uiState.value = if (changed) {
            FeedCommentUiState(
                isRefreshing = true,
                commentCount = commentCount,
                likeCount = likeCount,
                browseCount = browseCount
            )
        } else {
            current.copy(
                isRefreshing = true,
                commentCount = commentCount,
                likeCount = likeCount,
                browseCount = browseCount,
                errorMessage = null
            )
        }
        viewModelScope.launch {
            try {
                // isRefresh defaults to true, so the stored comment cursor is ignored and paging
                // restarts from the first page.
                val result = loadComments(noteId = normalizedNoteId)
                if (this@FeedCommentViewModel.noteId == normalizedNoteId) {
                    _uiState.value = result.copy(isRefreshing = false)
                }
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                if (this@FeedCommentViewModel.noteId != normalizedNoteId) return@launch
                CrashLogger.error(error)
                val message = error.messageOrFallback("刷新评论失败")

                // Only DEFAULT errors are shown inline. TOAST_ONLY and CLOSE_PAGE leave
                // errorMessage null and are reported through events instead. hasLoadedComments is
                // set even on failure.
                _uiState.value = _uiState.value.copy(
                    isRefreshing = false,
                    hasLoadedComments = true,
                    errorMessage = when (error.toErrorAction()) {
                        ErrorAction.DEFAULT -> message
                        ErrorAction.TOAST_ONLY,
                        ErrorAction.CLOSE_PAGE -> null
                    }
                )
                when (error.toErrorAction()) {
                    ErrorAction.CLOSE_PAGE -> _events.emit(FeedCommentMessage.ContentUnavailable(message))
                    ErrorAction.TOAST_ONLY -> _events.emit(FeedCommentMessage.Toast(message))
                    ErrorAction.DEFAULT -> Unit
                }
            }
        }
    }

    /**
     * The non-force variants load the next page of the view or like list only when findPageFlag
     * allows it. The force variants restart that list from its first page.
     */
    fun recordView() {
        sendNoteAction(CommentPageLoader.VIEW, force = false)
    }

    fun forceRecordView() {
        sendNoteAction(CommentPageLoader.VIEW, force = true)
    }

    fun likeNote() {
        sendNoteAction(CommentPageLoader.LIKE, force = false)
    }

    fun forceLikeNote() {
        sendNoteAction(CommentPageLoader.LIKE, force = true)
    }

    /**
     * Loads one cursor page of like users or view users for the bound note. A note id that is not
     * a positive Long, such as "abc" or "0", sets an error message instead.
     */
    private fun sendNoteAction(action: CommentPageLoader, force: Boolean) {
        val targetNoteId = noteId
        val videoId = targetNoteId.toLongOrNull()
        if (videoId == null || videoId <= 0L) {
            _uiState.value = _uiState.value.copy(errorMessage = "短视频信息异常")
            return
        }
        val current = _uiState.value
        // The same guard is checked again inside the coroutine against the state it finds when it
        // starts.
        if (current.isRefreshing || current.isLoadingMore || (!force && !current.findPageFlag(action))) return
        viewModelScope.launch {
            val beforeRequest = _uiState.value
            if (beforeRequest.isRefreshing || beforeRequest.isLoadingMore) return@launch
            if (!force && !beforeRequest.findPageFlag(action)) return@launch
            // A forced load marks isRefreshing and a paging load marks isLoadingMore. Either flag
            // blocks refreshNote, loadMoreComments and further calls here until the result is
            // written.
            _uiState.value = beforeRequest.copy(
                isRefreshing = force,
                isLoadingMore = !force,
                errorMessage = null
            )
            try {
                val page = when (action) {
                    CommentPageLoader.LIKE -> ContentRepository.fetchShortVideoLikeUsers(
                        videoId = videoId,
                        cursorTime = beforeRequest.findPageCursorTime(action).takeUnless { force },
                        cursorId = beforeRequest.findPageCursorId(action).takeUnless { force }
                    )

                    // The view list is fetched by building a ContentUserCursorPage and calling it
                    // through its invoke operator.
                    CommentPageLoader.VIEW -> ContentUserCursorPage(
                        videoId = videoId,
                        cursorTime = beforeRequest.findPageCursorTime(action).takeUnless { force },
                        cursorId = beforeRequest.findPageCursorId(action).takeUnless { force }
                    )()
                }
                if (noteId != targetNoteId) return@launch
                // buildPageState runs on Dispatchers.Default against the state at that moment, not
                // the beforeRequest snapshot, so changes made during the request are kept. The
                // result is assigned after returning to the caller's dispatcher.
                _uiState.value = withContext(Dispatchers.Default) {
                    _uiState.value.buildPageState(action, page, isRefresh = force)
                }
            } catch (error: CancellationException) {
                // CancellationException 负责协程取消传播，禁止转换为页面错误提示。
                throw error
            } catch (error: Throwable) {
                if (noteId != targetNoteId) return@launch
                CrashLogger.error(error)
                // Every non-cancellation Throwable is logged and stored as a message for the list
                // named by action. When the error has no message, the fallback text depends on
                // whether the list is likes or views.
                _uiState.value = _uiState.value.withPageMessage(
                    action,
                    error.message ?: if (action == CommentPageLoader.LIKE) "加载点赞列表失败" else "加载浏览列表失败"
                )
            }
        }
    }

    /**
     * Fetches the note's detail to refresh the three counts. It then posts the full
     * ShortVideoCounts, including favorites and shares, to ContentEventBus for other listeners.
     */
    fun refreshVideoDetail() {
        val targetNoteId = noteId
        // A non-numeric or non-positive id returns silently here, unlike sendNoteAction, which
        // sets an error.
        val videoId = targetNoteId.toLongOrNull()?.takeIf { it > 0L } ?: return
        viewModelScope.launch {
            try {
                val detail = requestVideoDetail(videoId)
                if (noteId != targetNoteId) return@launch
                commentCount = detail.commentCount
                likeCount = detail.likedCount
                browseCount = detail.browseCount
                _uiState.value = _uiState.value.copy(
                    commentCount = commentCount,
                    likeCount = likeCount,
                    browseCount = browseCount
                )
                ContentEventBus.postCounts(
                    targetNoteId,
                    ShortVideoCounts(
                        playCount = detail.browseCount,
                        likeCount = detail.likedCount,
                        commentCount = detail.commentCount,
                        favoriteCount = detail.collectedCount,
                        shareCount = detail.shareCount
                    )
                )
            } catch (error: CancellationException) {
                // CancellationException 负责协程取消传播，禁止转换为详情页错误弹窗。
                throw error
            } catch (error: Exception) {
                // Logging happens before the stale check, so failures for a note that is no longer
                // bound are still recorded.
                CrashLogger.error(error)
                if (noteId != targetNoteId) return@launch
                val message = error.messageOrFallback("获取短视频详情失败")

                when (error.toErrorAction()) {
                    ErrorAction.TOAST_ONLY -> _events.emit(FeedCommentMessage.Toast(message))
                    // For CLOSE_PAGE, an AppException whose errorCode parses to
                    // SHORT_VIDEO_NOT_FOUND_OR_INVISIBLE posts a removal event for the video
                    // instead of asking the page to close. A non-numeric code, another code or a
                    // non-AppException error emits ContentUnavailable.
                    ErrorAction.CLOSE_PAGE -> {
                        val appException = error as? AppException
                        val errorCode = appException?.errorCode
                        if (errorCode != null &&
                            errorCode.toIntOrNull() == ApiErrorCode.SHORT_VIDEO_NOT_FOUND_OR_INVISIBLE.code
                        ) {
                            ContentEventBus.postContentRemoved(videoId)
                        } else {
                            _events.emit(FeedCommentMessage.ContentUnavailable(message))
                        }
                    }

                    ErrorAction.DEFAULT -> {
                        _uiState.value = _uiState.value.copy(errorMessage = message)
                    }
                }
            }
        }
    }

    /**
     * Appends the next comment page using the stored cursor. hasMoreComments comes from
     * canLoadMorePages on the last page loaded.
     */
    fun loadMoreComments() {
        val targetNoteId = noteId
        val current = _uiState.value
        if (targetNoteId.isBlank() || current.isLoading || current.isRefreshing || current.isLoadingMore || !current.hasMoreComments) {
            return
        }
        viewModelScope.launch {
            val beforeRequest = _uiState.value
            if (beforeRequest.isLoading || beforeRequest.isRefreshing || beforeRequest.isLoadingMore || !beforeRequest.hasMoreComments) {
                return@launch
            }
            // isLoadingMore is set on the state that loadComments will snapshot. The state it
            // returns has every loading flag cleared.
            _uiState.value = beforeRequest.copy(isLoadingMore = true, errorMessage = null)
            try {
                val loaded = loadComments(noteId = targetNoteId, isRefresh = false)
                if (noteId == targetNoteId) {
                    // The whole state is replaced with loadComments' result, which is built from
                    // the snapshot it took before its network call.
                    _uiState.value = loaded
                }
            } catch (error: CancellationException) {
                // CancellationException 负责协程取消传播，禁止转换为列表错误提示。
                throw error
            } catch (error: Exception) {
                if (noteId != targetNoteId) return@launch
                CrashLogger.error(error)
                val message = error.messageOrFallback("加载更多评论失败")

                // 评论加载更多失败必须回滚 loadingMore 并给出错误反馈，不能保持无限菊花状态。
                _uiState.value = _uiState.value.copy(
                    isLoadingMore = false,
                    hasLoadedComments = true,
                    errorMessage = when (error.toErrorAction()) {
                        ErrorAction.DEFAULT -> message
                        ErrorAction.TOAST_ONLY,
                        ErrorAction.CLOSE_PAGE -> null
                    }
                )
                when (error.toErrorAction()) {
                    ErrorAction.CLOSE_PAGE -> _events.emit(FeedCommentMessage.ContentUnavailable(message))
                    ErrorAction.TOAST_ONLY -> _events.emit(FeedCommentMessage.Toast(message))
                    ErrorAction.DEFAULT -> Unit
                }
            }
        }
    }

    /**
     * Loads the next reply page for one top-level comment. It does nothing while that comment is
     * loading replies or when the last page reported no more.
     */
    fun loadRepliesFor(commentId: String) {
        val comment = _uiState.value.comments.firstOrNull { it.id == commentId } ?: return
        if (comment.isReplyLoading || !comment.hasMoreReplies) {
            return
        }
        loadReplies(comment, refresh = false)
    }

    /**
     * A click toggles the reply thread. Collapsing clears the replies and reply cursors, so the
     * next expand fetches the first page again.
     */
    fun onCommentClicked(commentId: String) {
        val current = _uiState.value
        val comment = current.comments.firstOrNull { it.id == commentId } ?: return
        if (comment.isReplyLoading) {
            return
        }
        if (comment.isRepliesExpanded) {
            updateComment(commentId) {
                it.copy(
                    replies = emptyList(),
                    isRepliesExpanded = false,
                    hasLoadedReplyPage = false,
                    replyNextCursorTime = null,
                    replyNextCursorId = null,
                    hasMoreReplies = false
                )
            }
            return
        }
        // This branch only applies when a page with replies is present but collapsed. After a
        // collapse both conditions are false, so that case always takes the refresh path below.
        if (comment.hasLoadedReplyPage && comment.replies.isNotEmpty()) {
            updateComment(commentId) {
                it.copy(isRepliesExpanded = true)
            }
            return
        }
        loadReplies(comment, refresh = true)
    }

    /**
     * Publishes a top-level comment, or a reply when replyTarget is given. The id only has to
     * parse as a Long, and blank content is ignored. Launch on the main-immediate dispatcher sets
     * isSubmitting before the first suspension, so a second call from the main thread is ignored.
     */
    fun publishComment(content: String, replyTarget: SocialDetailReplyTarget?) {
        val targetNoteId = noteId
        val videoId = targetNoteId.toLongOrNull() ?: return
        if (content.isBlank() || _uiState.value.isSubmitting) return

        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isSubmitting = true, errorMessage = null)
            val published = try {
                if (replyTarget == null) {
                    ContentRepository.publishShortVideoComment(videoId, content)
                } else {
                    ContentRepository.publishShortVideoComment(
                        contentId = videoId,
                        content = content,
                        parentId = replyTarget.parentId,
                        replyToCommentId = replyTarget.replyToCommentId
                    )
                }
            } catch (error: CancellationException) {
                // CancellationException 负责协程取消传播，禁止转换为评论发布错误提示。
                throw error
            } catch (error: Exception) {
                // The error message may be null here, in which case errorMessage is cleared rather
                // than set.
                CrashLogger.error(error)
                _uiState.value = _uiState.value.copy(
                    isSubmitting = false,
                    errorMessage = error.message
                )
                return@launch
            }

            // Raised before the insert, because insertPublishedComment takes max(commentCount,
            // list size); the broadcast then carries the same number back to this note's collector.
            if (noteId != targetNoteId) return@launch
            // For example, a cached count of 7 becomes 8, and 8 is posted on the bus for this
            // note.
            commentCount += 1
            // 发布成功后先广播刷新信号。
            ContentEventBus.postContentCount(videoId.toString(), commentCount)
            // The server has already accepted the comment at this point. A failure while inserting
            // it locally still ends submission and bumps submitSuccessVersion, along with the
            // error.
            try {
                _uiState.value = insertPublishedComment(
                    replyTarget = replyTarget,
                    publishedComment = published
                )
            } catch (error: CancellationException) {
                // CancellationException 负责协程取消传播，禁止误报已发布评论失败。
                throw error
            } catch (error: Exception) {
                CrashLogger.error(error)
                _uiState.value = _uiState.value.copy(
                    isSubmitting = false,
                    errorMessage = error.message,
                    submitSuccessVersion = _uiState.value.submitSuccessVersion + 1
                )
            }
        }
    }

    /**
     * Reloads a single comment by fetching the first page of its thread with null cursors. It
     * takes the record whose id matches and replaces the top-level entry with that id. A
     * non-numeric id, or a missing record, changes nothing, and errors are only logged.
     */
    fun refreshComment(commentId: String) {
        val commentIdNum = commentId.toLongOrNull() ?: return
        val body = noteId
        if (body.isNotBlank()) {
            viewModelScope.launch {
                try {
                    val latest = ContentRepository.fetchCommentThreadPage(commentIdNum.toString(), null, null)
                        .records.firstOrNull { it.id == commentIdNum }
                        ?.toCommentItem() ?: return@launch
                    if (noteId != body) return@launch
                    updateComment(commentId) { latest }
                } catch (error: CancellationException) {
                    throw error
                } catch (error: Exception) {
                    CrashLogger.error(error)
                }
            }
        }
    }

    /**
     * Deletes a comment. It first requires a bound note, a positive numeric id, a matching entry
     * from findCommentText, and that AuthSessionManager reports the entry as belonging to the
     * current user. Each failed check sets its own error message.
     */
    fun deleteComment(commentId: String) {
        val commentIdNum = commentId.toLongOrNull()?.takeIf { it > 0L }
        val body = noteId
        val comment = _uiState.value.comments.findCommentText(commentId)
        if (body.isBlank() || commentIdNum == null || comment == null) {
            _uiState.value = _uiState.value.copy(errorMessage = "评论信息异常")
            return
        }
        if (!AuthSessionManager.isCurrentUser(comment)) {
            _uiState.value = _uiState.value.copy(errorMessage = "只能删除自己发布的评论")
            return
        }
        // A second delete of the same id while the first is pending returns here. The finally
        // block frees the id on success, failure, a stale note or cancellation.
        if (!deleteInFlightIds.add(commentId)) return
        viewModelScope.launch {
            try {
                ContentRepository.deleteShortVideoComment(commentIdNum)
                if (noteId != body) return@launch
                // Removes the comment and every top-level entry whose rootCommentId points to it.
                // The count never drops below zero: 0 stays 0, and 5 becomes 4.
                // submitSuccessVersion is bumped as it is after a publish.
                commentCount = (commentCount - 1).coerceAtLeast(0)
                _uiState.value = _uiState.value.copy(
                    comments = _uiState.value.comments.filterNot { it.id == commentId || it.rootCommentId == commentId },
                    commentCount = commentCount,
                    submitSuccessVersion = _uiState.value.submitSuccessVersion + 1
                )
                ContentEventBus.postContentCount(body, commentCount)
            } catch (error: CancellationException) {
                // CancellationException 负责协程取消传播，禁止转换为评论删除错误提示。
                throw error
            } catch (error: Exception) {
                CrashLogger.error(error)
                _uiState.value = _uiState.value.copy(errorMessage = error.message ?: "删除评论失败")
            } finally {
                deleteInFlightIds.remove(commentId)
            }
        }
    }

    /**
     * Flips the follow state of a like-list user optimistically. A userId that is not a positive
     * Long sets an error, and a tap while that user's request is pending is ignored.
     */
    fun toggleFollow(item: FeedLikeUserItem) {
        val targetUserId = item.userId.toLongOrNull()
        if (targetUserId == null || targetUserId <= 0L) {
            _uiState.value = _uiState.value.copy(errorMessage = "用户信息异常")
            return
        }
        if (!followInFlightIds.add(item.userId)) return
        // The like list is the source of the current state. item.followed is used only when the
        // user is not in the list.
        val currentFollowed = _uiState.value.likeItems.firstOrNull { it.userId == item.userId }?.followed ?: item.followed
        val targetFollowed = !currentFollowed

        // 先更新关注状态，请求失败时恢复原状态。
        updateFollowState(item.userId, targetFollowed)
        viewModelScope.launch {
            try {
                if (targetFollowed) {
                    ContentRepository.updateFollowStatus(targetUserId, true)
                } else {
                    ContentRepository.updateFollowStatus(targetUserId, false)
                }
            } catch (error: CancellationException) {
                // CancellationException 负责协程取消传播，禁止转换为关注失败提示。
                throw error
            } catch (error: Exception) {
                CrashLogger.error(error)
                updateFollowState(item.userId, currentFollowed)
                _uiState.value = _uiState.value.copy(
                    errorMessage = error.message ?: if (targetFollowed) "关注失败" else "取消关注失败"
                )
            } finally {
                followInFlightIds.remove(item.userId)
            }
        }
    }

    // 距 startedAt 不足 260ms 时补足剩余等待时间。
    private suspend fun awaitMinimumLoading(startedAt: Long) {
        // For example, a request that took 100 ms waits another 160 ms, and one that took 300 ms
        // gives a negative remainder and does not wait.
        val remaining = 260L - (SystemClock.uptimeMillis() - startedAt)
        if (remaining > 0L) {
            delay(remaining)
        }
    }

    /**
     * Only top-level entries are matched by id, so replies nested inside a comment are never
     * transformed here. Every call also clears errorMessage.
     */
    private fun updateComment(
        commentId: String,
        transform: (SocialDetailCommentItem) -> SocialDetailCommentItem
    ) {
        val current = _uiState.value
        _uiState.value = current.copy(
            comments = current.comments.map { comment ->
                if (comment.id == commentId) transform(comment) else comment
            },
            errorMessage = null
        )
    }

    /**
     * Changes only entries in likeItems whose userId matches, and also clears errorMessage.
     */
    private fun updateFollowState(userId: String, followed: Boolean) {
        val current = _uiState.value
        _uiState.value = current.copy(
            likeItems = current.likeItems.map { item ->
                if (item.userId == userId) item.copy(followed = followed) else item
            },
            errorMessage = null
        )
    }

    /**
     * Fetches one comment page and builds the next state from the snapshot taken before the fetch.
     * A refresh ignores the stored cursor and replaces the list; paging merges the page by id into
     * the existing list. Changes written to the state during the fetch are not in the result.
     */
    private suspend fun loadComments(noteId: String, isRefresh: Boolean = true): FeedCommentUiState {
        val current = _uiState.value
        val page = ContentRepository.fetchVideoCommentPage(
            videoId = noteId,
            cursorTime = current.commentNextCursorTime.takeUnless { isRefresh },
            cursorId = current.commentNextCursorId.takeUnless { isRefresh }
        )
        val mappedComments = page.records.toCommentItems()
        // The new page is combined with the comments already in state through
        // mergePreviousComments before either path uses it.
        val mergedWithLoadedReplies = mappedComments.mergePreviousComments(
            previousComments = current.comments
        )
        val comments = if (isRefresh) {
            mergedWithLoadedReplies
        } else {
            current.comments.mergeById(mergedWithLoadedReplies, SocialDetailCommentItem::id)
        }
        // The shown count never falls below the list size: a cached count of 3 with 5 loaded
        // comments shows 5. lastRefreshTime moves only on a refresh.
        return current.copy(
            isLoading = false,
            isRefreshing = false,
            isLoadingMore = false,
            isSubmitting = false,
            comments = comments,
            commentCount = maxOf(commentCount, comments.size),
            likeCount = likeCount,
            browseCount = browseCount,
            hasLoadedComments = true,
            hasMoreComments = page.canLoadMorePages(),
            commentNextCursorTime = page.findNextCursorTime(),
            commentNextCursorId = page.findNextCursorId(),
            errorMessage = null,
            lastRefreshTime = if (isRefresh) System.currentTimeMillis() else current.lastRefreshTime
        )
    }

    /**
     * Loads one reply page for a comment. isReplyLoading is set before launching, and that flag is
     * the guard checked by loadRepliesFor and onCommentClicked.
     */
    private fun loadReplies(comment: SocialDetailCommentItem, refresh: Boolean) {
        val body = noteId
        if (body.isBlank()) return
        val startedAt = SystemClock.uptimeMillis()
        updateComment(comment.id) {
            it.copy(isReplyLoading = true)
        }
        viewModelScope.launch {
            try {
                // The cursor is read from the latest copy of the comment in state. The passed-in
                // comment is used only if that entry is gone.
                val current = _uiState.value.comments.firstOrNull { it.id == comment.id } ?: comment
                val page = ContentRepository.fetchCommentReplyPage(
                    commentId = comment.id,
                    cursorTime = current.replyNextCursorTime.takeUnless { refresh },
                    cursorId = current.replyNextCursorId.takeUnless { refresh }
                )
                // The loading indicator stays for at least 260 ms, even when the fetch returns
                // sooner.
                awaitMinimumLoading(startedAt)
                _uiState.value = mergePage(
                    state = _uiState.value,
                    comment = current,
                    refresh = refresh,
                    page = page
                )
            } catch (error: CancellationException) {
                // CancellationException 负责协程取消传播，禁止转换为评论回复错误提示。
                throw error
            } catch (error: Exception) {
                // A failure only clears the loading flag, so the comment can be retried; no
                // message is shown.
                CrashLogger.error(error)
                updateComment(comment.id) {
                    it.copy(isReplyLoading = false)
                }
            }
        }
    }

    /**
     * Builds state with one reply page applied to the matching comment. A refresh replaces its
     * replies; paging merges them by id. The comment is always marked expanded and loaded.
     */
    private fun mergePage(
        state: FeedCommentUiState,
        comment: SocialDetailCommentItem,
        refresh: Boolean,
        page: CursorPageVO<ContentCommentVO>
    ): FeedCommentUiState {
        val replies = page.records.toReplyItems(
            rootCommentId = comment.rootCommentId,
            rootNickname = comment.nickname
        )
        return state.copy(
            comments = state.comments.map { source ->
                if (source.id != comment.id) {
                    source
                } else {
                    val mergedReplies = if (refresh) {
                        replies
                    } else {
                        source.replies.mergeById(replies) { it.id }
                    }
                    // replyCount never shrinks below what is loaded. For example, 35 stated and 20
                    // loaded keeps 35.
                    val nextReplyCount = maxOf(
                        source.replyCount,
                        mergedReplies.size
                    )
                    val nextReplyCursorTime = page.findNextCursorTime()
                    val nextReplyCursorId = page.findNextCursorId()
                    // More replies are assumed when the page reports more, or when a non-blank
                    // cursor exists and either more replies are counted than loaded or the page
                    // held 20 or more records. For example, a count of 35 with 20 loaded and a
                    // cursor present gives true.
                    val hasMoreFromCount = nextReplyCount > mergedReplies.size &&
                        !nextReplyCursorTime.isNullOrBlank() &&
                        nextReplyCursorId != null
                    val hasMoreFromPageSize = page.records.size >= 20 &&
                        !nextReplyCursorTime.isNullOrBlank() &&
                        nextReplyCursorId != null

                    source.copy(
                        replies = mergedReplies,
                        replyCount = nextReplyCount,
                        isRepliesExpanded = true,
                        isReplyLoading = false,
                        hasLoadedReplyPage = true,
                        hasMoreReplies = page.canLoadMorePages() || hasMoreFromCount || hasMoreFromPageSize,
                        replyNextCursorTime = nextReplyCursorTime,
                        replyNextCursorId = nextReplyCursorId
                    )
                }
            },
            errorMessage = null
        )
    }

    /**
     * Inserts the server's published comment into the list: a top-level comment is prepended, and
     * a reply goes under its root. If the prepend cannot map the result, the list stays unchanged.
     * A null result triggers a full first-page reload instead.
     */
    private suspend fun insertPublishedComment(
        replyTarget: SocialDetailReplyTarget?,
        publishedComment: ContentCommentVO?
    ): FeedCommentUiState {
        val current = _uiState.value
        val nextComments = when {
            replyTarget == null && publishedComment != null -> {
                val published = publishedComment.toCommentItem()
                if (published != null) {
                    current.comments.prependUnique(published, SocialDetailCommentItem::id)
                } else {
                    current.comments
                }
            }

            replyTarget != null && publishedComment != null -> {
                current.comments.insertReply(
                    replyTarget = replyTarget,
                    publishedComment = publishedComment
                )
            }

            // 详情页已拿到明确发布结果时本地插入；缺失时才单次刷新兜底，避免重复请求评论。
            else -> return loadComments(noteId = noteId)
                .copy(submitSuccessVersion = current.submitSuccessVersion + 1)
        }
        // The shown count is the larger of the cached count and the list size: a cached count of 8
        // with 5 listed shows 8.
        return current.copy(
            isSubmitting = false,
            comments = nextComments,
            commentCount = maxOf(commentCount, nextComments.size),
            hasLoadedComments = true,
            errorMessage = null,
            submitSuccessVersion = current.submitSuccessVersion + 1,
            lastRefreshTime = System.currentTimeMillis()
        )
    }

    /**
     * Adds a published reply to every top-level comment whose rootCommentId equals the reply
     * target's parentId as a string. If toReplyItem gives null, the comment is left unchanged.
     */
    private fun List<SocialDetailCommentItem>.insertReply(
        replyTarget: SocialDetailReplyTarget,
        publishedComment: ContentCommentVO
    ): List<SocialDetailCommentItem> {
        val rootId = replyTarget.parentId.toString()
        return map { comment ->
            if (comment.rootCommentId != rootId) return@map comment
            val published = publishedComment.toReplyItem(
                rootCommentId = rootId,
                rootNickname = comment.nickname
            ) ?: return@map comment
            // A new reply raises the count by one, so 4 becomes 5. A reply id that is already
            // present keeps the larger of the count and the list size, so a count of 4 with 2
            // replies stays 4.
            val alreadyExists = comment.replies.any { it.id == published.id }
            val replies = comment.replies.mergeById(listOf(published)) { it.id }
            comment.copy(
                replies = replies,
                replyCount = if (alreadyExists) {
                    maxOf(comment.replyCount, replies.size)
                } else {
                    maxOf(comment.replyCount + 1, replies.size)
                },
                isRepliesExpanded = true,
                isReplyLoading = false,
                hasLoadedReplyPage = true
            )
        }
    }

}
