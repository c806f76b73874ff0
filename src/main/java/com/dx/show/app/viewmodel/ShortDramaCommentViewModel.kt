/*
 * Runs the comment panel for one short-drama episode. It keeps the current drama id, episode id
 * and comment count in fields, publishes an immutable UI state through a StateFlow, and sends
 * one-off messages through a SharedFlow. Each public call first sets state flags synchronously. It
 * then launches a coroutine that calls DramaRepository and builds the next state through loadPage,
 * resolvePublish or mergePage. Every coroutine remembers the drama and episode it started for, and
 * drops its result if matchesDrama shows the target has changed. Failures are logged and passed to
 * handleError, which shows an inline message or emits an event.
 */
package com.dx.show.app.viewmodel

import android.os.SystemClock
import androidx.lifecycle.viewModelScope
import app.logging.CrashLogger
import com.dx.show.app.core.util.toCommentItem
import com.dx.show.app.core.util.toCommentItems
import com.dx.show.app.core.util.toReplyItem
import com.dx.show.app.core.util.toReplyItems
import com.dx.show.app.core.util.ErrorAction
import com.dx.show.app.core.util.mergeById
import com.dx.show.app.core.util.messageOrFallback
import com.dx.show.app.core.util.prependUnique
import com.dx.show.app.core.util.toErrorAction
import com.dx.show.app.data.model.entities.ContentCommentVO
import com.dx.show.app.data.model.entities.CursorPageVO
import com.dx.show.app.data.repository.DramaRepository
import app.model.SocialDetailCommentItem as ShortDramaComment
import app.model.SocialDetailReplyItem as ShortDramaReply
import com.dx.show.core.base.vm.BaseViewModel
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.yield
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * State changes always replace _state.value with a copy. The coroutines run on viewModelScope, and
 * the only work moved off that dispatcher is the pure mapping inside loadPage.
 */
class ShortDramaCommentViewModel : BaseViewModel() {

    /**
     * This value is not sent to the repository. It is used only in mergePage: a reply page with at
     * least this many records and a cursor is taken to mean more replies may exist.
     */
    private val replyPageSize = 20

    // Keeps the reply loading indicator visible for at least this long.
    private val minReplyLoadingMillis = 260L

    /**
     * A blank dramaId or a non-positive episodeVideoId means no episode is selected, and every
     * load method returns early in that case.
     */
    private var dramaId: String = ""
    private var episodeVideoId: Long = 0
    /**
     * This count is kept apart from the UI state so that state resets can seed it. submitComment
     * increments it before the new state is built.
     */
    private var commentCount: Int = 0

    private val _state = MutableStateFlow(ShortDramaCommentUiState())
    val state: StateFlow<ShortDramaCommentUiState> = _state.asStateFlow()

    /**
     * No replay is configured, so a message emitted while nothing is collecting is not kept for
     * later collectors.
     */
    private val _events = MutableSharedFlow<String>()
    val events: SharedFlow<String> = _events.asSharedFlow()

    /**
     * Ignores invalid ids, and ignores a repeat of the current pair so that comments already
     * loaded are kept. A real switch replaces the whole state with a fresh one that holds only the
     * count, which drops comments and cursors. It does not load anything. Coroutines still running
     * for the old pair then fail matchesDrama and throw away their results.
     */
    fun setDrama(
        dramaId: String,
        episodeVideoId: Long,
        commentCount: Int
    ) {
        // Trimming makes " 12 " and "12" count as the same drama, both in this check and in the
        // later comparisons.
        val targetDramaId = dramaId.trim()
        val targetEpisodeId = episodeVideoId
        if (targetEpisodeId <= 0L || targetDramaId.isBlank()) return

        if (
            targetDramaId == this.dramaId &&
            targetEpisodeId == this.episodeVideoId
        ) {
            return
        }

        this.dramaId = targetDramaId
        this.episodeVideoId = targetEpisodeId
        // A negative count is stored as 0.
        this.commentCount = commentCount.coerceAtLeast(0)

        _state.value = ShortDramaCommentUiState(
            commentCount = this.commentCount
        )
    }

    /**
     * The defaults come from the current fields, so calling it with no arguments reloads the
     * current episode from its first page.
     */
    fun refreshComments(
        dramaId: String = this.dramaId,
        episodeVideoId: Long = this.episodeVideoId,
        commentCount: Int = this.commentCount
    ) {
        val targetDramaId = dramaId.trim()
        val targetEpisodeId = episodeVideoId
        if (targetEpisodeId <= 0L || targetDramaId.isBlank()) return

        val currentState = _state.value
        // While any operation is in flight, a refresh request is dropped, not queued. This
        // includes a pending submit.
        if (
            currentState.isRefreshing ||
            currentState.isLoadingMore ||
            currentState.isSubmitting
        ) {
            return
        }

        // When the target changes, the refresh starts from an empty state. Otherwise the existing
        // comments stay visible during the refresh and only the error is cleared.
        val switchedDrama = targetDramaId != this.dramaId || targetEpisodeId != this.episodeVideoId
        this.dramaId = targetDramaId
        this.episodeVideoId = targetEpisodeId
        this.commentCount = commentCount.coerceAtLeast(0)
        _state.value = if (switchedDrama) {
            ShortDramaCommentUiState(
                isRefreshing = true,
                commentCount = this.commentCount
            )
        } else {
            currentState.copy(
                isRefreshing = true,
                commentCount = this.commentCount,
                errorMessage = null
            )
        }

        // The fields are updated before launching, so matchesDrama inside the coroutine compares
        // against this request's target.
        viewModelScope.launch {
            try {
                val nextState = loadPage(
                    episodeVideoId = targetEpisodeId,
                    isRefresh = true
                )
                // If the episode was switched while the request ran, this result belongs to the
                // old episode and is discarded.
                if (!matchesDrama(targetDramaId, targetEpisodeId)) return@launch
                _state.value = nextState.copy(isRefreshing = false)
            } catch (throwable: Exception) {
                // Cancellation is rethrown so that a cancelled scope is not logged or shown as a
                // load failure.
                if (throwable is CancellationException) throw throwable
                if (!matchesDrama(targetDramaId, targetEpisodeId)) return@launch
                CrashLogger.error(throwable)
                // hasLoadedComments is set even on failure so the UI can leave its first-load
                // state. errorMessage is cleared here and then set by handleError if needed.
                _state.value = _state.value.copy(
                    isRefreshing = false,
                    hasLoadedComments = true,
                    errorMessage = null
                )
                handleError(throwable, "刷新评论失败")
            }
        }
    }

    /**
     * Despite the name, this pages the top-level comment list using the stored comment cursor. The
     * guard runs here and again inside the coroutine, because the state can change before the
     * coroutine body starts.
     */
    fun loadMoreReplies() {
        val targetDramaId = dramaId
        val targetEpisodeId = episodeVideoId
        val currentState = _state.value
        if (
            targetDramaId.isBlank() ||
            targetEpisodeId <= 0L ||
            currentState.isRefreshing ||
            currentState.isLoadingMore ||
            currentState.isSubmitting ||
            !currentState.hasMoreComments
        ) {
            return
        }

        viewModelScope.launch {
            val latestState = _state.value
            if (
                latestState.isRefreshing ||
                latestState.isLoadingMore ||
                latestState.isSubmitting ||
                !latestState.hasMoreComments
            ) {
                return@launch
            }

            // The flag is set before the request so that concurrent calls fail the guard. loadPage
            // returns a state with it cleared again.
            _state.value = latestState.copy(
                isLoadingMore = true,
                errorMessage = null
            )

            try {
                val loadedState = loadPage(
                    episodeVideoId = targetEpisodeId,
                    isRefresh = false
                )
                if (!matchesDrama(targetDramaId, targetEpisodeId)) return@launch
                _state.value = loadedState
            } catch (throwable: Exception) {
                if (throwable is CancellationException) throw throwable
                if (!matchesDrama(targetDramaId, targetEpisodeId)) return@launch
                CrashLogger.error(throwable)
                _state.value = _state.value.copy(
                    isLoadingMore = false,
                    hasLoadedComments = true,
                    errorMessage = null
                )
                handleError(throwable, "加载更多评论失败")
            }
        }
    }

    /**
     * A missing episode shows an inline error. Blank content or a submission already in progress
     * is ignored silently. Unlike the load methods, dramaId is not checked here.
     */
    fun submitComment(content: String, replyTarget: SocialDetailReplyTarget?) {
        val targetEpisodeId = episodeVideoId
        if (targetEpisodeId <= 0L) {
            _state.value = _state.value.copy(errorMessage = "短剧剧集信息异常")
            return
        }
        if (content.isBlank() || _state.value.isSubmitting) return

        viewModelScope.launch {
            _state.value = _state.value.copy(isSubmitting = true, errorMessage = null)
            // There are two separate try blocks. If publishing fails, only isSubmitting is reset
            // and a message is shown. If building the new state fails after a successful post,
            // submitSuccessVersion is still incremented, because the comment exists on the server.
            val publishedComment = try {
                if (replyTarget == null) {
                    DramaRepository.postComment(targetEpisodeId, content)
                } else {
                    DramaRepository.postComment(
                        episodeVideoId = targetEpisodeId,
                        content = content,
                        parentId = replyTarget.parentId,
                        replyToCommentId = replyTarget.replyToCommentId
                    )
                }
            } catch (throwable: Exception) {
                if (throwable is CancellationException) throw throwable
                CrashLogger.error(throwable)
                _state.value = _state.value.copy(
                    isSubmitting = false,
                    errorMessage = throwable.message ?: "评论失败"
                )
                return@launch
            }

            try {
                // If the episode changed after posting, the result is ignored and the new
                // episode's count is left alone.
                if (episodeVideoId != targetEpisodeId) return@launch
                // The count is incremented before resolvePublish, so both resolvePublish and a
                // fallback loadPage use the raised value.
                commentCount += 1
                val resolvedState = resolvePublish(replyTarget, publishedComment)
                // This is checked again because resolvePublish can suspend in refreshState.
                if (episodeVideoId != targetEpisodeId) return@launch
                _state.value = resolvedState
            } catch (throwable: Exception) {
                if (throwable is CancellationException) throw throwable
                CrashLogger.error(throwable)
                _state.value = _state.value.copy(
                    isSubmitting = false,
                    errorMessage = throwable.message,
                    submitSuccessVersion = _state.value.submitSuccessVersion + 1
                )
            }
        }
    }

    /**
     * An expanded comment collapses. A collapsed one re-expands from its cached replies only if a
     * page was loaded and was not empty; otherwise the first page is fetched. A comment whose
     * earlier fetch returned no replies therefore fetches again on each toggle.
     */
    fun toggleReplies(commentId: String) {
        val target = _state.value.comments.firstOrNull { it.id == commentId } ?: return
        if (target.isReplyLoading) return

        if (target.isRepliesExpanded) {
            updateComment(commentId) { it.copy(isRepliesExpanded = false) }
            return
        }

        if (target.hasLoadedReplyPage && target.replies.isNotEmpty()) {
            updateComment(commentId) { it.copy(isRepliesExpanded = true) }
            return
        }

        fetchReplies(target = target, refresh = true)
    }

    /**
     * Loads the next reply page using the cursors stored on the comment. It does nothing while a
     * load is running or when hasMoreReplies is false.
     */
    fun expandReplies(commentId: String) {
        val target = _state.value.comments.firstOrNull { it.id == commentId } ?: return
        if (target.isReplyLoading || !target.hasMoreReplies) return
        fetchReplies(target = target, refresh = false)
    }

    /**
     * The comment is marked expanded and loading immediately, and the start time is recorded so
     * ensureMinDelay can keep the indicator visible.
     */
    private fun fetchReplies(target: ShortDramaComment, refresh: Boolean) {
        val targetDramaId = dramaId
        val targetEpisodeId = episodeVideoId
        if (targetDramaId.isBlank() || targetEpisodeId <= 0L) return

        val loadingStartedAt = SystemClock.uptimeMillis()
        updateComment(target.id) {
            it.copy(isRepliesExpanded = true, isReplyLoading = true)
        }

        viewModelScope.launch {
            try {
                // Suspends once so that other pending work on the dispatcher runs before the
                // request starts.
                yield()
                // The request uses the target snapshot taken at call time. A refresh passes null
                // cursors so it starts from the first page.
                val page = DramaRepository.getCommentReplies(
                    commentId = target.rootCommentId,
                    cursorTime = if (refresh) null else target.replyNextCursorTime,
                    cursorId = if (refresh) null else target.replyNextCursorId
                )
                if (!matchesDrama(targetDramaId, targetEpisodeId)) return@launch
                // The second matchesDrama check is needed because the episode can change during
                // the delay.
                ensureMinDelay(loadingStartedAt)
                if (!matchesDrama(targetDramaId, targetEpisodeId)) return@launch
                // mergePage reads the latest state, but it takes the root id and nickname from the
                // captured target.
                _state.value = mergePage(
                    state = _state.value,
                    target = target,
                    refresh = refresh,
                    page = page
                )
            } catch (throwable: Exception) {
                if (throwable is CancellationException) throw throwable
                if (!matchesDrama(targetDramaId, targetEpisodeId)) return@launch
                CrashLogger.error(throwable)
                // On failure the comment collapses and its loading flag clears, so the next toggle
                // tries again from scratch.
                updateComment(target.id) {
                    it.copy(isRepliesExpanded = false, isReplyLoading = false)
                }
                handleError(throwable, "获取回复列表失败")
            }
        }
    }

    /**
     * Cursors are read from the state before the request, and a refresh passes null for both. The
     * state is read again after the suspension, so flag changes made during the request are kept.
     * A refresh uses the incoming page as the list, while a load-more merges it into the existing
     * comments by id. The count never falls below the list size: a count of 3 with 5 loaded
     * comments becomes 5.
     */
    private suspend fun loadPage(
        episodeVideoId: Long,
        isRefresh: Boolean = true,
        finishSubmitting: Boolean = false
    ): ShortDramaCommentUiState {
        val currentState = _state.value
        val page = DramaRepository.getEpisodeComments(
            episodeVideoId = episodeVideoId,
            cursorTime = currentState.commentNextCursorTime.takeUnless { isRefresh },
            cursorId = currentState.commentNextCursorId.takeUnless { isRefresh }
        )
        val snapshotState = _state.value
        val snapshotCommentCount = commentCount
        // Only the snapshot values are used on Dispatchers.Default. The caller writes the returned
        // state to _state.
        return withContext(Dispatchers.Default) {
            val mappedItems = page.records.toCommentItems()
            val comments = mappedItems.mergePreviousComments(
                previousComments = snapshotState.comments
            ).let { incoming ->
                if (isRefresh) incoming else snapshotState.comments.mergeById(incoming, ShortDramaComment::id)
            }
            snapshotState.copy(
                isRefreshing = false,
                isLoadingMore = false,
                isSubmitting = if (finishSubmitting) false else snapshotState.isSubmitting,
                comments = comments,
                commentCount = snapshotCommentCount.coerceAtLeast(comments.size),
                hasLoadedComments = true,
                hasMoreComments = hasMorePages(page),
                commentNextCursorTime = getCursorTime(page),
                commentNextCursorId = getCursorId(page),
                errorMessage = null,
                lastRefreshTime = if (isRefresh) System.currentTimeMillis() else snapshotState.lastRefreshTime
            )
        }
    }

    /**
     * This fallback runs after a publish whose response cannot be applied locally. It reloads the
     * first page, ends the submission and increments submitSuccessVersion from the state as it was
     * before the reload.
     */
    private suspend fun refreshState(previousState: ShortDramaCommentUiState): ShortDramaCommentUiState {
        val targetEpisodeId = episodeVideoId
        val refreshed = loadPage(targetEpisodeId, finishSubmitting = true)
        return refreshed.copy(
            submitSuccessVersion = previousState.submitSuccessVersion + 1,
            lastRefreshTime = System.currentTimeMillis()
        )
    }

    /**
     * There are three cases. A top-level comment that maps to an item is added through
     * prependUnique. A reply that applyReply can place is inserted into its root comment. A
     * missing response, or one that cannot be mapped or placed, falls back to a full reload
     * through refreshState.
     */
    private suspend fun resolvePublish(
        replyTarget: SocialDetailReplyTarget?,
        publishedComment: ContentCommentVO?
    ): ShortDramaCommentUiState {
        val currentState = _state.value
        val updatedComments = when {
            replyTarget == null && publishedComment != null -> {
                val commentItem = publishedComment.toCommentItem()
                    ?: return refreshState(currentState)
                currentState.comments.prependUnique(
                    newItem = commentItem,
                    idSelector = ShortDramaComment::id
                )
            }
            replyTarget != null && publishedComment != null -> {
                applyReply(
                    comments = currentState.comments,
                    replyTarget = replyTarget,
                    publishedComment = publishedComment
                ) ?: return refreshState(currentState)
            }
            else -> return refreshState(currentState)
        }
        // The commentCount used here was already incremented by submitComment. It is still raised
        // to at least the list size.
        return currentState.copy(
            isSubmitting = false,
            comments = updatedComments,
            commentCount = commentCount.coerceAtLeast(updatedComments.size),
            errorMessage = null,
            submitSuccessVersion = currentState.submitSuccessVersion + 1,
            hasLoadedComments = true,
            lastRefreshTime = System.currentTimeMillis()
        )
    }

    /**
     * Matches each comment whose rootCommentId equals the reply's parentId as text. The new reply
     * is merged into that comment's replies by id, and the comment is expanded. The reply count
     * grows by one only if the id is new: a count of 4 with 2 loaded replies becomes 5. It returns
     * null when no root comment matches or the mapping fails, and the caller then reloads instead.
     */
    private fun applyReply(
        comments: List<ShortDramaComment>,
        replyTarget: SocialDetailReplyTarget,
        publishedComment: ContentCommentVO
    ): List<ShortDramaComment>? {
        val targetCommentId = replyTarget.parentId.toString()
        var inserted = false
        val updated = comments.map { comment ->
            if (comment.rootCommentId != targetCommentId) return@map comment
            val replyItem = publishedComment.toReplyItem(
                rootCommentId = targetCommentId,
                rootNickname = comment.nickname
            ) ?: return@map comment
            inserted = true
            val replies = comment.replies.mergeById(listOf(replyItem), ShortDramaReply::id)
            comment.copy(
                replies = replies,
                replyCount = if (comment.replies.any { it.id == replyItem.id }) {
                    comment.replyCount.coerceAtLeast(replies.size)
                } else {
                    (comment.replyCount + 1).coerceAtLeast(replies.size)
                },
                hasLoadedReplyPage = true,
                isRepliesExpanded = true,
                isReplyLoading = false
            )
        }
        return if (inserted) updated else null
    }

    /**
     * The target comment is found by its id, not its rootCommentId. A refresh replaces its
     * replies, and a later page is merged by id.
     */
    private fun mergePage(
        state: ShortDramaCommentUiState,
        target: ShortDramaComment,
        refresh: Boolean,
        page: CursorPageVO<ContentCommentVO>
    ): ShortDramaCommentUiState {
        val incomingReplies = page.records.toReplyItems(
            rootCommentId = target.rootCommentId,
            rootNickname = target.nickname
        )
        val updatedComments = state.comments.map { comment ->
            if (comment.id != target.id) return@map comment
            val mergedReplies = if (refresh) {
                incomingReplies
            } else {
                comment.replies.mergeById(incomingReplies, ShortDramaReply::id)
            }
            val nextCursorTime = getCursorTime(page)
            val nextCursorId = getCursorId(page)
            val replyCount = comment.replyCount.coerceAtLeast(mergedReplies.size)
            comment.copy(
                replies = mergedReplies,
                replyCount = replyCount,
                isRepliesExpanded = true,
                isReplyLoading = false,
                hasLoadedReplyPage = true,
                hasMoreReplies = hasMorePages(page) || (
                    replyCount > mergedReplies.size &&
                        !nextCursorTime.isNullOrBlank() &&
                        nextCursorId != null
                    ) || (
                    page.records.size >= replyPageSize &&
                        !nextCursorTime.isNullOrBlank() &&
                        nextCursorId != null
                    ),
                replyNextCursorTime = nextCursorTime,
                replyNextCursorId = nextCursorId
            )
        }
        return state.copy(
            comments = updatedComments,
            errorMessage = null
        )
    }

    /**
     * For example, a request that took 100 ms waits another 160 ms, and one that took 300 ms waits
     * nothing. uptimeMillis is monotonic, so wall-clock changes do not affect the result.
     */
    private suspend fun ensureMinDelay(startedAt: Long) {
        val remaining = minReplyLoadingMillis - (SystemClock.uptimeMillis() - startedAt)
        if (remaining > 0) {
            delay(remaining)
        }
    }

    /**
     * A synchronous read-modify-write that transforms every comment with a matching id. As a side
     * effect it also clears errorMessage.
     */
    private fun updateComment(
        commentId: String,
        transform: (ShortDramaComment) -> ShortDramaComment
    ) {
        val currentState = _state.value
        _state.value = currentState.copy(
            comments = currentState.comments.map { comment ->
                if (comment.id == commentId) transform(comment) else comment
            },
            errorMessage = null
        )
    }

    /**
     * Coroutines call this after each suspension to confirm that the drama and episode have not
     * changed since they started.
     */
    private fun matchesDrama(dramaId: String, episodeVideoId: Long): Boolean {
        return this.dramaId == dramaId && this.episodeVideoId == episodeVideoId
    }

    /**
     * Errors mapped to CLOSE_PAGE clear the inline message and send the text as an event for the
     * screen to handle. All other errors are shown inline.
     */
    private suspend fun handleError(throwable: Exception, fallback: String) {
        val message = throwable.messageOrFallback(fallback)
        if (throwable.toErrorAction() == ErrorAction.CLOSE_PAGE) {
            _state.value = _state.value.copy(errorMessage = null)
            _events.emit(message)
            return
        }
        _state.value = _state.value.copy(errorMessage = message)
    }
}
