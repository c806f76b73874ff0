/*
 * Keeps one cursor-paged list of posts in a StateFlow, shared by the home and friend views, with
 * one-off toasts and comment-bar requests sent on a SharedFlow. Every page load goes through load,
 * which cancels the running load, marks the state refreshing or loading, and hands a snapshot of
 * that state to LoadPostsJob; buildPageState lets a job turn a fetched page into the next state.
 * Comment sends, comment deletes and comment paging each register a key in their own HashSet
 * first, and a call whose key is already present returns at once. The two event collectors started
 * in init live as long as viewModelScope.
 */
package com.dx.show.app.viewmodel

import androidx.lifecycle.viewModelScope
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.data.model.entities.CursorPageVO
import com.dx.show.app.data.repository.ContentEventBus
import com.dx.show.app.data.repository.UploadEventHub
import com.dx.show.app.model.SocialPostItem
import com.dx.show.core.base.vm.BaseViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Holds the social moments feed (home tab) or the friends' moments list. The page loads run in
 * LoadPostsJob, like toggles in ToggleLikeLaunch; changes made elsewhere arrive through
 * ActionEventCollector and refresh requests through StateEventCollector.
 */
class SocialViewModel : BaseViewModel() {
    enum class ViewType { HOME, FRIEND }

    data class UiState(
        val posts: List<SocialPostItem> = emptyList(),
        val loading: Boolean = false,
        val refreshing: Boolean = false,
        val hasMore: Boolean = true,
        val nextCursorTime: String? = null,
        val nextCursorId: Long? = null,
        val lastRefreshAt: Long = 0L,
        val initialLoaded: Boolean = false,
        val errorMsg: String? = null
    ) {
        val items: List<SocialPostItem> get() = posts
        val isRefreshing: Boolean get() = refreshing
        val isLoadingMore: Boolean get() = loading
        val lastRefreshTime: Long get() = lastRefreshAt
        val errorMessage: String? get() = errorMsg
        /**
         * True for any non-null errorMsg, an empty one included.
         */
        val hasError: Boolean get() = errorMsg != null
    }

    sealed class SocialEvent {
        data class ErrorEvent(val message: String, val duration: ToastType = ToastType.Notice) : SocialEvent()
        data class CommentEvent(val postId: String) : SocialEvent()
    }

    /**
     * Public and mutable so that the job and collector classes handed this ViewModel can reach
     * them; uiState and events are the read-only views.
     */
    val uiStateFlow = MutableStateFlow(UiState())
    val uiState: StateFlow<UiState> = uiStateFlow.asStateFlow()
    /**
     * tryEmit fails instead of waiting, so a CommentEvent is lost when the four extra slots are
     * full or nobody collects.
     */
    val eventFlow = MutableSharedFlow<SocialEvent>(extraBufferCapacity = 4)
    val events: SharedFlow<SocialEvent> = eventFlow.asSharedFlow()

    /**
     * Chosen only by refreshHome and refreshFriends; reload and loadMore keep the current type.
     */
    var viewType = ViewType.HOME
        private set
    val friendPageLoader: suspend (String?, Long?) -> CursorPageVO<SocialPostItem> = FriendSocialPostPageRef()
    private var loadJob: Job? = null
    /** Posts with a comment being sent, comments being deleted, and posts loading more comments. */
    val pendingComments = HashSet<String>()
    val deletingComments = HashSet<String>()
    val loadingMoreComments = HashSet<String>()

    /**
     * Each collector runs in viewModelScope and stops when the ViewModel is cleared.
     */
    init {
        viewModelScope.launch { ContentEventBus.events.collect(ActionEventCollector(this@SocialViewModel)) }
        viewModelScope.launch { UploadEventHub.events.collect(StateEventCollector(this@SocialViewModel)) }
    }

    /** The first page loads once; a later call keeps the state already shown. */
    fun loadFirstPage() {
        // The check on the running job matters because load cancels it, which would restart a
        // first load already under way.
        if (uiStateFlow.value.initialLoaded || loadJob?.isActive == true) return
        load(refresh = true)
    }

    fun reload() = load(refresh = true)

    fun loadMore() {
        val state = uiStateFlow.value
        // A running refresh blocks loadMore too, as any active loadJob does.
        if (!state.hasMore || loadJob?.isActive == true) return
        load(refresh = false)
    }

    fun refreshHome() {
        viewType = ViewType.HOME
        load(refresh = true)
    }

    fun refreshFriends() {
        viewType = ViewType.FRIEND
        load(refresh = true)
    }

    private fun load(refresh: Boolean) {
        loadJob?.cancel()
        uiStateFlow.update { if (refresh) it.copy(refreshing = true, errorMsg = null) else it.copy(loading = true) }
        // Taken after the update, so the job sees the new flags along with the cursor the last
        // page left, for example nextCursorTime and nextCursorId 42 when loading more.
        val job = LoadPostsJob(uiStateFlow.value, viewType, this, refresh)
        loadJob = viewModelScope.launch { job(this) }
    }

    /**
     * coroutineScope waits for the job's child work and passes its failure up to the caller.
     */
    suspend fun buildPageState(page: CursorPageVO<SocialPostItem>, refresh: Boolean): UiState =
        coroutineScope { ApplyPageStateJob(this@SocialViewModel, page, refresh)(this) }

    fun toggleLike(item: SocialPostItem) {
        val job = ToggleLikeLaunch(item, this)
        viewModelScope.launch { job(this) }
    }

    /** Opens the post's comments: the post is asked to show its comment bar. */
    fun openComments(item: SocialPostItem) {
        eventFlow.tryEmit(SocialEvent.CommentEvent(item.id))
    }

    /** Comments on a post, or answers [replyId] under the top-level comment [parentId]; one send per post at a time. */
    fun addComment(postId: String, text: String, replyId: String? = null, parentId: String? = null) {
        // A post id that is not a number ends the call; reply and parent ids that are not numbers
        // are sent as null.
        val contentId = postId.toLongOrNull() ?: return
        // add returns false while a send for this post is registered, so a second send is ignored.
        if (!pendingComments.add(postId)) return
        val job = AddCommentJob(contentId, text, replyId?.toLongOrNull(), parentId?.toLongOrNull(), this, postId)
        viewModelScope.launch { job(this) }
    }

    fun deleteComment(postId: String, commentId: String) {
        val id = commentId.toLongOrNull() ?: return
        if (!deletingComments.add(commentId)) return
        val job = DeleteCommentJob(id, this, postId, commentId)
        viewModelScope.launch { job(this) }
    }

    /** The next page of a post's comments, after the last one shown. */
    fun loadMoreComments(postId: String) {
        // Nothing happens for a post no longer in the list; paging starts from that post's
        // commentPreviewCursorId.
        val post = uiStateFlow.value.posts.firstOrNull { it.id == postId } ?: return
        if (!loadingMoreComments.add(postId)) return
        val job = LoadMoreCommentsJob(postId, post.commentPreviewCursorId, this)
        viewModelScope.launch { job(this) }
    }

    fun removePost(postId: String) {
        // filterNot drops every post with this id, and an unknown id leaves the list as it was.
        uiStateFlow.update { state -> state.copy(posts = state.posts.filterNot { it.id == postId }) }
    }

    fun updateItem(postId: String, transform: SocialPostItem.() -> SocialPostItem) {
        // The transform runs on each post with a matching id; others are kept as they are.
        uiStateFlow.update { state ->
            state.copy(posts = state.posts.map { if (it.id == postId) it.transform() else it })
        }
    }
}
