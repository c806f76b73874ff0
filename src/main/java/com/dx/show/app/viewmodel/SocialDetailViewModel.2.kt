/*
 * Drives a post detail screen: it loads one post with its first comment page, pages further
 * comments and reply threads, and handles liking, collecting, commenting, reporting, blocking and
 * deleting. All results land in one immutable SocialDetailUiState in a StateFlow, while one-shot
 * events such as toasts and dismissal go out through a SharedFlow of ViewEffect. Coroutines
 * capture currentNoteId at launch and compare it again when their result arrives, so results for a
 * post the user has left are dropped. Busy flags in the state reject a second request of the same
 * kind while one runs.
 */
package com.dx.show.app.viewmodel

import android.os.SystemClock
import androidx.lifecycle.viewModelScope
import com.dx.show.app.core.util.createFormatter
import com.dx.show.app.core.util.toCommentItem
import com.dx.show.app.core.util.toCommentItems
import com.dx.show.app.core.util.toReplyItem
import com.dx.show.app.core.util.toReplyItems
import com.dx.show.app.core.util.toSocialPostItem
import com.dx.show.app.core.util.ErrorAction
import com.dx.show.app.core.util.hasMorePages
import com.dx.show.app.core.util.mergeById
import com.dx.show.app.core.util.messageOrFallback
import com.dx.show.app.core.util.prependUnique
import com.dx.show.app.core.util.toErrorAction
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.data.model.entities.ContentCommentVO
import com.dx.show.app.data.model.entities.CursorPageVO
import com.dx.show.app.data.model.entities.FeedbackViolationType
import com.dx.show.app.data.repository.AuthSessionManager
import com.dx.show.app.data.repository.BlockRepository
import com.dx.show.app.data.repository.ContentEventBus
import com.dx.show.app.data.repository.ContentRepository
import com.dx.show.app.data.repository.FeedbackRepository
import com.dx.show.app.model.SocialPostItem
import com.dx.show.core.base.vm.BaseViewModel
import app.model.SocialDetailCommentItem
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import app.logging.CrashLogger

class SocialDetailViewModel : BaseViewModel() {
    /**
     * Single source of screen state; every change goes through update or a full replacement, so
     * readers always see a consistent snapshot.
     */
    private val mutableUiState = MutableStateFlow(SocialDetailUiState())
    val uiState: StateFlow<SocialDetailUiState> = mutableUiState.asStateFlow()

    /**
     * Effects have no replay, so an effect emitted while nothing collects is lost. The 4-slot
     * buffer lets tryEmit, used outside coroutines below, succeed without suspending until four
     * effects are pending.
     */
    private val mutableEffects = MutableSharedFlow<ViewEffect>(extraBufferCapacity = 4)
    val effects: SharedFlow<ViewEffect> = mutableEffects.asSharedFlow()

    /**
     * Id of the post now shown, trimmed; empty until loadNoteDetail accepts an id. Async callbacks
     * compare against it to tell whether their result is still wanted.
     */
    private var currentNoteId = ""
    /**
     * Post ids already reported as viewed, so recordPostView reports each post at most once per
     * view model.
     */
    private val requestedPostIds = mutableSetOf<String>()
    /**
     * Comment ids with a delete request in flight; a second tap on the same comment is ignored
     * until the first request ends.
     */
    private val deletingCommentIds = mutableSetOf<String>()

    /**
     * Starts listening to the event bus for the whole life of the view model, before any post is
     * loaded.
     */
    init { observeContentEvents() }

    private fun observeContentEvents() {
        viewModelScope.launch {
            ContentEventBus.events.collect { event ->
                // Only hidden-content events concern the page; like and favourite events pass by.
                if (!event.removed) return@collect
                // Event ids are numeric while screen ids are strings, so the id is converted
                // before comparing with currentNoteId and comment ids.
                val hiddenId = event.contentId.toString()
                // Removal of the post itself closes the page; removal of anything else is treated
                // as a possible comment and filtered out of the list.
                if (hiddenId == currentNoteId) {
                    mutableEffects.emit(ViewEffect.Dismiss)
                    return@collect
                }
                mutableUiState.update { current ->
                    current.copy(comments = current.comments.filterNot { it.id == hiddenId })
                }
            }
        }
    }

    /**
     * Loads a post and its first comment page from scratch, replacing anything shown before.
     */
    fun loadNoteDetail(noteId: String) {
        // Surrounding whitespace is dropped so " 42" and "42" count as the same post.
        val safeNoteId = noteId.trim()
        if (safeNoteId.isBlank()) return
        val current = mutableUiState.value
        // Repeat calls for a post that is already fully loaded do nothing; a call during loading
        // or after a failure (post still null) starts again.
        if (currentNoteId == safeNoteId && current.post != null && !current.isLoading) return

        // The id is switched before the request starts so that a slower response for the previous
        // post fails the stillCurrent check and is discarded.
        currentNoteId = safeNoteId
        // A fresh state clears the old post, comments, cursors and flags, so nothing from the
        // previous post shows while loading.
        mutableUiState.value = SocialDetailUiState(isLoading = true)

        viewModelScope.launch {
            // loadContent throws for a non-numeric id or a failed post fetch; both end in
            // onFailure.
            runCatching { loadContent(safeNoteId) }
                .onSuccess { content ->
                    val stillCurrent = currentNoteId == safeNoteId
                    // A newer loadNoteDetail call has taken over; its own result will fill the
                    // state.
                    if (!stillCurrent) return@onSuccess
                    mutableUiState.update {
                        it.copy(
                            isLoading = false, isLoadingMore = false,
                            post = content.post, comments = content.commentPage.comments,
                            likedUsers = content.post.toLikedUserAvatars(),
                            hasMoreComments = content.commentPage.hasMore,
                            commentNextCursorTime = content.commentPage.nextCursorTime,
                            commentNextCursorId = content.commentPage.nextCursorId,
                            errorMessage = null,
                            lastRefreshTime = System.currentTimeMillis()
                        )
                    }
                    // Only a first load records a view; refresh does not.
                    recordPostView(content.post)
                }
                .onFailure { throwable ->
                    if (throwable is CancellationException) throw throwable
                    val isCurrent = currentNoteId == safeNoteId
                    if (isCurrent) {
                        CrashLogger.error(throwable)
                        val message = throwable.messageOrFallback("获取动态详情失败")
                        // toErrorAction sorts the failure into three outcomes: close the page,
                        // show only a toast, or keep the page with an inline error message.
                        when (throwable.toErrorAction()) {
                            ErrorAction.CLOSE_PAGE -> {
                                mutableUiState.update { it.copy(isLoading = false, errorMessage = null) }
                                mutableEffects.emit(ViewEffect.ContentUnavailable(message))
                            }
                            ErrorAction.TOAST_ONLY -> {
                                mutableUiState.update { it.copy(isLoading = false, errorMessage = null) }
                                mutableEffects.emit(ViewEffect.Toast(message))
                            }
                            ErrorAction.DEFAULT -> {
                                mutableUiState.update {
                                    it.copy(isLoading = false, errorMessage = message)
                                }
                            }
                        }
                    }
                }
        }
    }

    /**
     * Reloads the current post and the first comment page in place, keeping the old content
     * visible until the new one arrives.
     */
    fun refresh() {
        val noteId = currentNoteId
        // Refuses when no post has been requested yet or when any other load is already running,
        // so two loads never race to write the comment list and cursors.
        if (noteId.isBlank() || mutableUiState.value.isRefreshing || mutableUiState.value.isLoading || mutableUiState.value.isLoadingMore) return
        viewModelScope.launch {
            mutableUiState.update { it.copy(isRefreshing = true, errorMessage = null) }
            // The same loadContent as the first load, so a refresh also resets paging to the first
            // page.
            runCatching { loadContent(noteId) }
                .onSuccess { content ->
                    val stillCurrent = currentNoteId == noteId
                    // The user switched posts during the refresh; the result belongs to the old
                    // post.
                    if (!stillCurrent) return@onSuccess
                    mutableUiState.update {
                        it.copy(
                            isRefreshing = false, isLoadingMore = false,
                            post = content.post, comments = content.commentPage.comments,
                            likedUsers = content.post.toLikedUserAvatars(),
                            hasMoreComments = content.commentPage.hasMore,
                            commentNextCursorTime = content.commentPage.nextCursorTime,
                            commentNextCursorId = content.commentPage.nextCursorId,
                            errorMessage = null,
                            lastRefreshTime = System.currentTimeMillis()
                        )
                    }
                }
                .onFailure { throwable ->
                    if (throwable is CancellationException) throw throwable
                    // Errors for a post no longer shown are dropped silently, without logging.
                    val isCurrent = currentNoteId == noteId
                    if (isCurrent) {
                        CrashLogger.error(throwable)
                        val message = throwable.messageOrFallback("刷新动态详情失败")
                        when (throwable.toErrorAction()) {
                            ErrorAction.CLOSE_PAGE -> {
                                mutableUiState.update { it.copy(isRefreshing = false, errorMessage = null) }
                                mutableEffects.emit(ViewEffect.ContentUnavailable(message))
                            }
                            ErrorAction.TOAST_ONLY -> {
                                mutableUiState.update { it.copy(isRefreshing = false, errorMessage = null) }
                                mutableEffects.emit(ViewEffect.Toast(message))
                            }
                            ErrorAction.DEFAULT -> {
                                mutableUiState.update {
                                    it.copy(isRefreshing = false, errorMessage = message)
                                }
                            }
                        }
                    }
                }
        }
    }

    /**
     * Appends the next page of comments using the cursor kept in the state.
     */
    fun loadMoreComments() {
        val noteId = currentNoteId
        val current = mutableUiState.value
        // Needs a loaded post and a page still to fetch, and no other load running;
        // hasMoreComments false ends paging.
        if (noteId.isBlank() || current.isLoading || current.isRefreshing || current.isLoadingMore || !current.hasMoreComments) return
        viewModelScope.launch {
            mutableUiState.update { it.copy(isLoadingMore = true, errorMessage = null) }
            // The cursor is read after the flag update, from the latest state written by the
            // previous page or load.
            val state = mutableUiState.value
            // Both cursor values come from the last page response; null cursors fetch the first
            // page again.
            runCatching { fetchCommentPage(noteId, state.commentNextCursorTime, state.commentNextCursorId) }
                .onSuccess { page ->
                    val stillCurrent = currentNoteId == noteId
                    // Discard a page that belongs to a post the user has left.
                    if (!stillCurrent) return@onSuccess
                    // mergeById joins the new page to the existing list by comment id, so a
                    // comment repeated across pages is not listed twice.
                    mutableUiState.update {
                        it.copy(
                            isLoadingMore = false,
                            comments = it.comments.mergeById(page.comments) { item -> item.id },
                            hasMoreComments = page.hasMore,
                            commentNextCursorTime = page.nextCursorTime,
                            commentNextCursorId = page.nextCursorId,
                            errorMessage = null
                        )
                    }
                }
                .onFailure { throwable ->
                    if (throwable is CancellationException) throw throwable
                    val isCurrent = currentNoteId == noteId
                    if (isCurrent) {
                        CrashLogger.error(throwable)
                        // Unlike the full load, a failed page always shows the raw message inline,
                        // which may be null, and keeps the cursor so the next call retries the
                        // same page.
                        mutableUiState.update { it.copy(isLoadingMore = false, errorMessage = throwable.message) }
                    }
                }
        }
    }

    /**
     * Toggles the like on one comment, then rebuilds the list from a fresh first-page fetch
     * instead of patching the single item.
     */
    fun likeComment(commentId: String) {
        // Comment ids that are not numeric cannot be sent and are ignored.
        val parsedCommentId = commentId.toLongOrNull() ?: return
        val noteId = currentNoteId
        if (noteId.isBlank()) return
        viewModelScope.launch {
            runCatching {
                ContentRepository.toggleNoteOrCommentLike(commentId = parsedCommentId)
                // Runs only after the toggle call returns, so the fetched list already reflects
                // the new like state.
                fetchComments(noteId)
            }
                .onSuccess { comments ->
                    val stillCurrent = currentNoteId == noteId
                    if (!stillCurrent) return@onSuccess
                    // The whole comment list, cursors untouched, is replaced by the fetched page.
                    mutableUiState.update { it.copy(comments = comments) }
                }
                .onFailure { throwable ->
                    if (throwable is CancellationException) throw throwable
                    // Failures are only logged; the user sees no message and the list stays as it
                    // was.
                    CrashLogger.error(throwable)
                }
        }
    }

    /**
     * Loads the next reply page for a comment whose thread is already open.
     */
    fun expandReplies(commentId: String) {
        val comment = mutableUiState.value.comments.firstOrNull { it.id == commentId } ?: return
        // Ignored while replies are loading or once the last reply page has arrived.
        if (comment.isReplyLoading || !comment.hasMoreReplies) return
        // isRefresh false makes loadCommentReplies use the comment's stored reply cursor and merge
        // instead of replace.
        loadCommentReplies(comment, isRefresh = false)
    }

    /**
     * Opens or closes a comment's reply thread, loading replies the first time it opens.
     */
    fun toggleReplies(commentId: String) {
        val comment = mutableUiState.value.comments.firstOrNull { it.id == commentId } ?: return
        // A tap during loading is ignored so the open state and the loaded page cannot disagree.
        if (comment.isReplyLoading) return
        if (comment.isRepliesExpanded) {
            // Collapsing keeps the loaded replies but sets hasMoreReplies true, so expandReplies
            // is allowed again after the thread is reopened.
            updateComment(commentId) { item -> item.copy(isRepliesExpanded = false, isReplyLoading = false, hasMoreReplies = true) }
            return
        }
        // Replies already fetched are shown again without a request; an empty or never-fetched
        // thread goes to the server.
        if (comment.hasLoadedReplyPage && comment.replies.isNotEmpty()) {
            updateComment(commentId) { item -> item.copy(isRepliesExpanded = true, isReplyLoading = false) }
            return
        }
        // isRefresh true fetches the first reply page and replaces any replies held before.
        loadCommentReplies(comment, isRefresh = true)
    }

    /**
     * Posts a top-level comment when replyTarget is null, otherwise a reply, and then updates the
     * list locally where it can.
     */
    fun publishComment(content: String, replyTarget: SocialDetailReplyTarget?) {
        val noteIdText = currentNoteId
        // Blank or non-numeric post ids cannot be sent, so the call does nothing.
        val noteId = noteIdText.toLongOrNull() ?: return
        // Blank text is rejected, and isSubmitting stops a double tap from posting twice.
        if (content.isBlank() || mutableUiState.value.isSubmitting) return

        viewModelScope.launch {
            mutableUiState.update { it.copy(isSubmitting = true, errorMessage = null) }
            runCatching {
                // The target travels with the result in a Pair so the success branch knows which
                // kind of comment was posted.
                if (replyTarget == null) {
                    null to ContentRepository.publishMomentComment(
                        contentId = noteId,
                        content = content
                    )
                } else {
                    replyTarget to ContentRepository.publishMomentComment(
                        contentId = noteId,
                        content = content,
                        parentId = replyTarget.parentId,
                        replyToCommentId = replyTarget.replyToCommentId
                    )
                }
            }
                .onSuccess { (target, publishedComment) ->
                    runCatching {
                        // A second runCatching keeps the local list update apart from publishing:
                        // if only this step fails, the comment was already posted.
                        resolveUpdatedComments(
                            replyTarget = target,
                            publishedComment = publishedComment
                        )
                    }
                        .onSuccess { updatedComments ->
                            val stillCurrent = currentNoteId == noteIdText
                            // The comment was posted, but the state now belongs to another post,
                            // so it is left alone.
                            if (!stillCurrent) return@onSuccess
                            mutableUiState.update { current ->
                                val post = current.post
                                // The count rises by one but never below the list size; a count of
                                // 3 with 5 loaded comments becomes 5.
                                val updatedPost = post?.copy(
                                    commentCount = (post.commentCount + 1).coerceAtLeast(updatedComments.size)
                                )
                                // submitSuccessVersion rises so the screen can react once per
                                // finished submit, such as clearing the input box.
                                current.copy(
                                    isSubmitting = false,
                                    post = updatedPost,
                                    comments = updatedComments,
                                    errorMessage = null,
                                    submitSuccessVersion = current.submitSuccessVersion + 1,
                                    lastRefreshTime = System.currentTimeMillis()
                                )
                            }
                        }
                        .onFailure { throwable ->
                            if (throwable is CancellationException) throw throwable
                            val isCurrent = currentNoteId == noteIdText
                            if (isCurrent) {
                                CrashLogger.error(throwable)
                                // The version also rises here, since publishing itself succeeded
                                // and the screen should treat the submit as finished.
                                mutableUiState.update {
                                    it.copy(
                                        isSubmitting = false,
                                        errorMessage = throwable.message,
                                        submitSuccessVersion = it.submitSuccessVersion + 1
                                    )
                                }
                            }
                        }
                }
                .onFailure { throwable ->
                    if (throwable is CancellationException) throw throwable
                    // The publish call itself failed, so submitSuccessVersion stays and the input
                    // can be kept for another try.
                    val isCurrent = currentNoteId == noteIdText
                    if (isCurrent) {
                        CrashLogger.error(throwable)
                        mutableUiState.update {
                            it.copy(isSubmitting = false, errorMessage = throwable.message)
                        }
                    }
                }
        }
    }

    /**
     * Reports a post for a rule violation; noteId and contact are optional and fall back to the
     * current post and the signed-in user id.
     */
    fun reportContent(violationType: FeedbackViolationType, content: String, noteId: String = currentNoteId, contact: String = "") {
        // An explicit blank id falls back to the current post as well, not only an omitted
        // argument.
        val safeNoteId = noteId.ifBlank { currentNoteId }
        val topicId = safeNoteId.toLongOrNull() ?: 0L
        // A missing, non-numeric or non-positive id only shows a toast; nothing is sent.
        if (topicId <= 0L) {
            viewModelScope.launch { mutableEffects.emit(ViewEffect.Toast("笔记信息异常")) }
            return
        }
        // isReporting blocks a second report while one is being sent.
        if (mutableUiState.value.isReporting) return

        viewModelScope.launch {
            mutableUiState.update { it.copy(isReporting = true, errorMessage = null) }
            runCatching {
                // Inside runCatching, so a failure to get the user id ends in the same error path
                // as a failed report.
                val contactText = contact.ifBlank { AuthSessionManager.requireUserId() }
                FeedbackRepository.reportContent(
                    targetId = safeNoteId,
                    content = content,
                    contact = contactText,
                    violationType = violationType
                )
            }
                .onSuccess {
                    mutableUiState.update { it.copy(isReporting = false) }
                    mutableEffects.emit(ViewEffect.Toast("举报已提交", ToastType.Notice))
                }
                .onFailure { throwable ->
                    if (throwable is CancellationException) throw throwable
                    CrashLogger.error(throwable)
                    mutableUiState.update {
                        it.copy(isReporting = false, errorMessage = throwable.message ?: "举报失败")
                    }
                }
        }
    }

    /**
     * Adds a user to the block list after a numeric check and a guard against repeated taps.
     */
    fun blockUser(userId: String) {
        val safeUserId = userId.toLongOrNull() ?: run {
            viewModelScope.launch { mutableEffects.emit(ViewEffect.Toast("用户信息异常")) }
            return
        }
        if (mutableUiState.value.isBlocking) return
        viewModelScope.launch {
            mutableUiState.update { it.copy(isBlocking = true, errorMessage = null) }
            runCatching { BlockRepository.blockUser(safeUserId) }
                .onSuccess {
                    mutableUiState.update { it.copy(isBlocking = false) }
                    mutableEffects.emit(ViewEffect.Toast("已加入黑名单", ToastType.Notice))
                }
                .onFailure { throwable ->
                    if (throwable is CancellationException) throw throwable
                    CrashLogger.error(throwable)
                    mutableUiState.update {
                        it.copy(isBlocking = false, errorMessage = throwable.message ?: "拉黑失败")
                    }
                }
        }
    }

    /**
     * Checks whether a user is already blocked and then either shows a toast or asks the screen to
     * confirm blocking.
     */
    fun checkBlacklistStatus(userId: String) {
        val safeUserId = userId.toLongOrNull() ?: run {
            viewModelScope.launch { mutableEffects.emit(ViewEffect.Toast("用户信息异常")) }
            return
        }
        viewModelScope.launch {
            runCatching { BlockRepository.isUserBlocked(safeUserId) }
                .onSuccess { blocked -> mutableEffects.emit(if (blocked) ViewEffect.Toast("该用户已在黑名单中") else ViewEffect.ShowBlockConfirm(userId)) }
                .onFailure { throwable ->
                    CrashLogger.error(throwable)
                    // Failures here become a toast, not an inline error.
                    mutableEffects.emit(ViewEffect.Toast(throwable.message ?: "获取黑名单状态失败"))
                }
        }
    }

    /**
     * Deletes one of the signed-in user's own comments, then lowers the post's comment count and
     * drops the comment locally.
     */
    fun deleteComment(commentId: String) {
        // Only positive numeric ids are sent; "0", "-3" or text are rejected below.
        val parsedCommentId = commentId.toLongOrNull()?.takeIf { it > 0L }
        val safeNoteId = currentNoteId
        // The value findCommentText returns for this id is compared with the signed-in user by
        // isCurrentUser; null means the comment is not in the list.
        val commentUserId = mutableUiState.value.comments.findCommentText(commentId)
        if (safeNoteId.isBlank() || parsedCommentId == null || commentUserId == null) {
            // tryEmit is used because this runs outside a coroutine; it does not suspend.
            mutableEffects.tryEmit(ViewEffect.Toast("评论信息异常"))
            return
        }
        // The check runs on the client before any request, and only the comment's own author may
        // delete it.
        if (!AuthSessionManager.isCurrentUser(commentUserId)) {
            mutableEffects.tryEmit(ViewEffect.Toast("只能删除自己发布的评论"))
            return
        }
        // add returns false when a delete for this id is already running.
        if (!deletingCommentIds.add(commentId)) return

        viewModelScope.launch {
            runCatching { ContentRepository.deleteMomentComment(parsedCommentId) }
                .onSuccess {
                    val stillCurrent = currentNoteId == safeNoteId
                    if (!stillCurrent) return@onSuccess
                    // The count is clamped at zero, so a post showing 0 comments still shows 0
                    // after a delete.
                    updatePost { post ->
                        post.copy(commentCount = (post.commentCount - 1).coerceAtLeast(0))
                    }
                    mutableUiState.update { current ->
                        current.copy(comments = current.comments.filterNot { it.id == commentId })
                    }
                }
                .onFailure { mutableEffects.tryEmit(ViewEffect.Toast(it.message ?: "删除评论失败")) }
            // Runs after both success and failure, so a failed delete can be retried.
            deletingCommentIds.remove(commentId)
        }
    }

    /**
     * Deletes the whole post and closes the page on success.
     */
    fun deleteMoment(noteId: String) {
        val parsedMomentId = noteId.trim().toLongOrNull()?.takeIf { it > 0L }
        // A blank, non-numeric or non-positive id shows a toast without a request.
        if (parsedMomentId == null) {
            mutableEffects.tryEmit(ViewEffect.Toast("动态信息异常"))
            return
        }
        // isDeleting guards against a second tap while a delete is running.
        if (mutableUiState.value.isDeleting) return

        val targetMomentId = parsedMomentId
        viewModelScope.launch {
            mutableUiState.update { it.copy(isDeleting = true) }
            try {
                // The repository reports whether the server deleted the post; false only shows a
                // toast and keeps the page open.
                val deleted = ContentRepository.deleteMoment(targetMomentId)
                if (!deleted) {
                    mutableEffects.emit(ViewEffect.Toast("删除动态失败"))
                } else {
                    // The event goes out on the shared bus so other screens can drop the post;
                    // this view model's own collector also receives it.
                    ContentEventBus.postContentHidden(targetMomentId)
                    mutableEffects.emit(ViewEffect.Dismiss)
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                CrashLogger.error("SocialDetail", "Delete moment failed", e)
                mutableEffects.emit(ViewEffect.Toast(e.message ?: "删除动态失败"))
            } finally {
                // finally clears the flag after success, failure and cancellation alike.
                mutableUiState.update { it.copy(isDeleting = false) }
            }
        }
    }

    /**
     * Collects or un-collects the post, showing the change at once and restoring the earlier post
     * if the request fails.
     */
    fun toggleCollect() {
        val post = mutableUiState.value.post ?: return
        // A post whose id is blank falls back to the current note id.
        val postId = post.id.ifBlank { currentNoteId }.trim()
        // isCollecting blocks a second toggle until the first request returns.
        if (postId.isBlank() || mutableUiState.value.isCollecting) return
        // A non-numeric id cannot be sent; an error message is shown and nothing changes.
        val momentId = postId.toLongOrNull() ?: run {
            mutableUiState.update { it.copy(errorMessage = "收藏失败") }
            return
        }
        // The post captured here is the snapshot restored on failure.
        val collected = post.isCollected
        val nextCollected = !collected
        // Optimistic update: collecting 7 shows 8 at once; un-collecting 0 stays at 0 because of
        // the clamp.
        mutableUiState.update {
            it.copy(
                isCollecting = true, errorMessage = null,
                post = post.copy(
                    collectCount = if (!collected) post.collectCount + 1 else (post.collectCount - 1).coerceAtLeast(0),
                    isCollected = nextCollected
                )
            )
        }
        viewModelScope.launch {
            // The repository result is ignored; success always means the requested state,
            // nextCollected, took effect.
            runCatching { ContentRepository.toggleMomentFavorite(momentId, nextCollected).let { nextCollected } }
                .onSuccess { result ->
                    val stillCurrent = currentNoteId == postId
                    // Compared with the post id used for the request, so a result for a post the
                    // user has left is discarded.
                    if (!stillCurrent) return@onSuccess
                    // Only the flag is written back, since the count was already changed
                    // optimistically.
                    mutableUiState.update {
                        it.copy(isCollecting = false, errorMessage = null,
                            post = it.post?.copy(isCollected = result))
                    }
                }
                .onFailure { throwable ->
                    val stillCurrent = currentNoteId == postId
                    if (stillCurrent) {
                        mutableUiState.update {
                            // Restores the full pre-toggle snapshot, undoing both the count and
                            // the collected flag.
                            it.copy(isCollecting = false, post = post,
                                errorMessage = throwable.message ?: "收藏失败")
                        }
                    }
                }
        }
    }

    /**
     * Reports a share of the shown post; a missing post or non-numeric id sends nothing.
     */
    fun sharePost() {
        val momentId = mutableUiState.value.post?.id ?: return
        viewModelScope.launch {
            // Failures are only logged; sharing itself is not affected.
            runCatching { momentId.toLongOrNull()?.let { ContentRepository.reportMomentShare(it) } }
                .onFailure { throwable ->
                    CrashLogger.error(throwable)
                }
        }
    }

    // --- Helpers ---

    internal suspend fun loadContent(noteId: String): SocialDetailContent {
        // The exception carries a message meant for display, and callers pass it through
        // messageOrFallback.
        val momentId = noteId.toLongOrNull() ?: throw IllegalArgumentException("动态信息异常")
        // A failed post fetch propagates to the caller; only comment failures are handled below.
        val moment = ContentRepository.fetchMoment(momentId)
        val mappedPost = moment.toSocialPostItem(createFormatter())
        // Keeps a usable id when the mapped post comes back with a blank one.
        val post = mappedPost.copy(id = mappedPost.id.ifBlank { noteId })
        val commentPage = try {
            fetchCommentPage(noteId)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Only toast-level failures keep the detail page open with an empty comment list.
            if (e.toErrorAction() != ErrorAction.TOAST_ONLY) throw e
            CrashLogger.error("SocialDetail", "Load initial moment comments failed", e)
            mutableEffects.emit(ViewEffect.Toast(e.messageOrFallback("评论不存在或不可见")))
            // An empty page with hasMore false stops loadMoreComments from trying to page a list
            // that failed to load.
            SocialDetailCommentPage(comments = emptyList(), hasMore = false, nextCursorTime = null, nextCursorId = null)
        }
        return SocialDetailContent(post = post, commentPage = commentPage)
    }

    /**
     * First comment page only; the cursor arguments stay null.
     */
    suspend fun fetchComments(noteId: String): List<SocialDetailCommentItem> =
        fetchCommentPage(noteId).comments

    /**
     * Fetches one comment page at the given cursor and maps it to screen items; null cursors mean
     * the first page.
     */
    internal suspend fun fetchCommentPage(
        noteId: String,
        cursorTime: String? = null,
        cursorId: Long? = null
    ): SocialDetailCommentPage {
        val commentPage = ContentRepository.fetchMomentCommentPageLegacy(
            momentId = noteId,
            cursorTime = cursorTime,
            cursorId = cursorId
        )
        return SocialDetailCommentPage(
            comments = commentPage.records.toCommentItems(createFormatter())
                .mergePreviousComments(mutableUiState.value.comments),
            hasMore = commentPage.hasNextPage(),
            nextCursorTime = commentPage.nextCursorTime,
            nextCursorId = commentPage.nextCursorId
        )
    }

    /**
     * Fetches one reply page for a comment and folds it into that comment's item.
     */
    private fun loadCommentReplies(comment: SocialDetailCommentItem, isRefresh: Boolean) {
        val noteId = currentNoteId
        if (noteId.isBlank()) return
        // uptimeMillis ignores wall-clock changes, so the loading time measured below cannot go
        // negative.
        val startedAt = SystemClock.uptimeMillis()
        // The thread is opened and marked loading before the request, so the spinner shows at
        // once.
        updateComment(comment.id) { item -> item.copy(isReplyLoading = true, isRepliesExpanded = true) }
        viewModelScope.launch {
            runCatching {
                // The cursors come from the comment snapshot passed in, which is the one the
                // caller just looked up in the state.
                ContentRepository.fetchCommentThreadPage(
                    commentId = comment.id,
                    cursorTime = if (isRefresh) null else comment.replyNextCursorTime,
                    cursorId = if (isRefresh) null else comment.replyNextCursorId
                )
            }
                .onSuccess { replyPage ->
                    ensureMinimumDelay(startedAt)
                    val stillCurrent = currentNoteId == noteId
                    if (!stillCurrent) return@onSuccess
                    // updateCommentPage works on the latest state inside update, so changes to
                    // other comments during the request are kept.
                    mutableUiState.update { updateCommentPage(current = it, comment = comment, refresh = isRefresh, page = replyPage) }
                }
                .onFailure { throwable ->
                    if (throwable is CancellationException) throw throwable
                    // The delay also runs on failure so success and failure look alike on screen.
                    ensureMinimumDelay(startedAt)
                    val isCurrent = currentNoteId == noteId
                    if (isCurrent) {
                        // Only the loading flag is reset; the thread stays open with whatever
                        // replies it had.
                        updateComment(comment.id) { item -> item.copy(isReplyLoading = false) }
                        mutableUiState.update { it.copy(errorMessage = throwable.message) }
                    }
                }
        }
    }

    /**
     * Works out the comment list after a publish without a full reload when the response allows
     * it.
     */
    private suspend fun resolveUpdatedComments(
        replyTarget: SocialDetailReplyTarget?,
        publishedComment: ContentCommentVO?
    ): List<SocialDetailCommentItem> {
        val current = mutableUiState.value
        val comments = current.comments
        // A new top-level comment is placed at the front; prependUnique skips it if that id is
        // already listed.
        if (replyTarget == null && publishedComment != null) {
            val publishedCommentItem = publishedComment.toCommentItem(createFormatter())
            // toCommentItem may return null, in which case the list is kept unchanged rather than
            // refetched.
            return publishedCommentItem?.let { item -> comments.prependUnique(item) { it.id } } ?: comments
        }
        if (replyTarget != null && publishedComment != null) {
            // A reply is added to its parent comment only.
            return comments.applyReplyToComments(replyTarget, publishedComment)
        }
        // With no published comment in the response, the first comment page is fetched again.
        return fetchComments(currentNoteId)
    }

    private fun List<SocialDetailCommentItem>.applyReplyToComments(
        replyTarget: SocialDetailReplyTarget,
        publishedComment: ContentCommentVO
    ): List<SocialDetailCommentItem> {
        // Parent ids are compared as strings because item ids are strings.
        val parentIdText = replyTarget.parentId.toString()
        return map { item ->
            if (item.id != parentIdText) return@map item
            // The parent's nickname is passed in to map the new reply.
            val publishedReply = publishedComment.toReplyItem(
                parentIdText,
                item.nickname,
                createFormatter()
            ) ?: return@map item
            // Checked before merging, since after mergeById the reply is always present.
            val beforeAlreadyExists = item.replies.any { it.id == publishedReply.id }
            val replies = item.replies.mergeById(listOf(publishedReply)) { it.id }
            item.copy(
                replies = replies,
                replyCount = if (beforeAlreadyExists) item.replyCount.coerceAtLeast(replies.size)
                else (item.replyCount + 1).coerceAtLeast(replies.size),
                isRepliesExpanded = true, isReplyLoading = false, hasLoadedReplyPage = true
            )
        }
    }

    /**
     * Reports a view of the post once per view model.
     */
    fun recordPostView(post: SocialPostItem) {
        val postId = post.id.trim()
        // add returns false for an id already reported, or one whose report is still pending.
        if (!requestedPostIds.add(postId)) return
        val momentId = postId.toLongOrNull() ?: run {
            // Non-numeric ids are taken out again, so the set holds only ids that were actually
            // reported.
            requestedPostIds -= postId
            return
        }
        viewModelScope.launch {
            reportSocialDetailBrowse(momentId, post)
        }
    }

    /** Likes or unlikes the shown moment (optimistic, rolled back on failure). */
    fun likePost() {
        val id = mutableUiState.value.post?.id ?: return
        // The view model itself is passed so likeMoment can read and change its state.
        viewModelScope.launch { likeMoment(this@SocialDetailViewModel, id) }
    }

    /**
     * internal, so helpers outside this class but in the same module can change state through the
     * same atomic update.
     */
    internal fun updateState(transform: (SocialDetailUiState) -> SocialDetailUiState) = mutableUiState.update(transform)

    /**
     * Does nothing when no post is loaded, because transform only runs on a non-null post.
     */
    fun updatePost(transform: (SocialPostItem) -> SocialPostItem) {
        mutableUiState.update { current ->
            current.copy(post = current.post?.let(transform))
        }
    }

    /**
     * Changes the single comment with this id and clears any inline error on every call.
     */
    private fun updateComment(commentId: String, transform: (SocialDetailCommentItem) -> SocialDetailCommentItem) {
        mutableUiState.update { current ->
            current.copy(
                comments = current.comments.map { if (it.id == commentId) transform(it) else it },
                errorMessage = null
            )
        }
    }

    /**
     * Pure function: builds a new state with one reply page folded into the given comment, leaving
     * current unchanged.
     */
    fun updateCommentPage(
        current: SocialDetailUiState,
        comment: SocialDetailCommentItem,
        refresh: Boolean,
        page: CursorPageVO<ContentCommentVO>
    ): SocialDetailUiState {
        // Maps the page with the parent id and nickname so each reply knows what it answers.
        val mappedReplies = page.records.toReplyItems(
            comment.id,
            comment.nickname,
            createFormatter()
        )
        val updatedComments = current.comments.map { item ->
            if (item.id != comment.id) return@map item
            // A refresh replaces the replies with this page; paging merges by reply id so
            // overlapping pages leave no duplicates.
            val replies = if (refresh) mappedReplies else item.replies.mergeById(mappedReplies) { it.id }
            // replyCount never falls below the replies held: a count of 3 with 5 loaded replies
            // becomes 5.
            item.copy(
                replies = replies,
                replyCount = item.replyCount.coerceAtLeast(replies.size),
                isRepliesExpanded = true, isReplyLoading = false, hasLoadedReplyPage = true,
                hasMoreReplies = page.hasMorePages(),
                replyNextCursorTime = page.nextCursorTime,
                replyNextCursorId = page.nextCursorId
            )
        }
        // A successful page also clears any earlier inline error.
        return current.copy(comments = updatedComments, errorMessage = null)
    }

    // Keeps the reply loading indicator visible for a minimum time.
    private suspend fun ensureMinimumDelay(startedAt: Long) {
        // Example: a request that took 100 ms waits 260 - 100 = 160 ms more; one that took 300 ms
        // does not wait.
        val waitTime = COMMENT_REPLY_MIN_LOADING_MS - (SystemClock.uptimeMillis() - startedAt)
        if (waitTime > 0L) delay(waitTime)
    }

    companion object {
        /**
         * Minimum time in milliseconds the reply loading indicator stays visible.
         */
        private const val COMMENT_REPLY_MIN_LOADING_MS = 260L
    }
}
