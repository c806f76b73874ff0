/*
 * Loads the current user's visitor list and lets each visitor be followed or unfollowed, exposing
 * the result as a single UI state flow plus a separate stream of one-off toast events. refresh
 * fetches visitors, maps them to list items on the computation dispatcher and records success or
 * failure in the state. toggleFollow flips a visitor's followed flag at once, then reverts it and
 * emits a toast if the server call fails.
 */
package com.dx.show.app.viewmodel

import androidx.lifecycle.viewModelScope
import com.dx.show.app.core.util.ShowNameFormatter
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.data.model.entities.UserVisitorVO
import com.dx.show.app.data.repository.ContentRepository
import com.dx.show.app.data.repository.SocialUserRepository
import app.logging.CrashLogger
import app.model.MineVisitorItem
import app.resources.DrawableIds as Drawables
import com.dx.show.core.base.vm.BaseViewModel
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The dispatcher can be swapped, for example in tests, and only the visitor-to-item mapping runs
 * on it.
 */
class MineVisitorsViewModel(
    private val computationDispatcher: CoroutineDispatcher = Dispatchers.Default
) : BaseViewModel() {

    sealed interface Event {
        data class Toast(
            val message: String,
            val type: ToastType = ToastType.Confirmation
        ) : Event
    }

    private val mutableState = MutableStateFlow(MineVisitorsUiState())
    val uiState: StateFlow<MineVisitorsUiState> = mutableState.asStateFlow()

    /**
     * With no replay, events emitted while nothing is collecting are dropped; up to four can wait
     * for a slow collector.
     */
    private val mutableEvents = MutableSharedFlow<Event>(extraBufferCapacity = 4)
    val events: SharedFlow<Event> = mutableEvents.asSharedFlow()

    fun refresh(forceRefresh: Boolean) {
        val currentState = mutableState.value
        // Example: after one successful load, refresh(false) returns here and refresh(true)
        // reloads, while any call during a load is ignored.
        if (currentState.isRefreshing || (!forceRefresh && currentState.hasLoaded)) return

        // Setting isRefreshing before launching makes a second call made during the load return at
        // the guard above.
        mutableState.value = currentState.copy(
            isRefreshing = true,
            errorMessage = null
        )

        viewModelScope.launch {
            runCatching {
                val visitors = SocialUserRepository.fetchVisitors()
                withContext(computationDispatcher) {
                    visitors.map { it.toVisitorItem() }
                }
            }.onSuccess { items ->
                mutableState.value = mutableState.value.copy(
                    items = items,
                    isRefreshing = false,
                    hasLoaded = true,
                    lastRefreshTime = System.currentTimeMillis(),
                    errorMessage = null
                )
            }.onFailure { error ->
                if (error is CancellationException) throw error
                // Cancellation has already been rethrown, so only real failures are logged and
                // shown.
                CrashLogger.w(error)
                val message = error.message ?: "加载访客列表失败"
                // hasLoaded is set even on failure, so only a forced refresh retries after an
                // error.
                mutableState.value = mutableState.value.copy(
                    isRefreshing = false,
                    hasLoaded = true,
                    errorMessage = message
                )
                mutableEvents.emit(Event.Toast(message))
            }
        }
    }

    fun toggleFollow(itemId: Long) {
        // An id that is not in the list is ignored.
        val target = mutableState.value.items.firstOrNull { it.id == itemId } ?: return
        val nextValue = !target.followed
        // Optimistic update; reverted if the request fails.
        updateItems { currentItems ->
            currentItems.map { item ->
                if (item.id == itemId) {
                    item.copy(followed = nextValue)
                } else {
                    item
                }
            }
        }
        viewModelScope.launch {
            runCatching {
                ContentRepository.updateFollowStatus(itemId, nextValue)
            }.onFailure { error ->
                if (error is CancellationException) throw error
                CrashLogger.w(error)
                updateItems { currentItems ->
                    currentItems.map { item ->
                        if (item.id == itemId) {
                            // Restores the flag captured before the tap rather than negating the
                            // current one.
                            item.copy(followed = target.followed)
                        } else {
                            item
                        }
                    }
                }
                // The fallback text depends on whether the failed call was a follow or an
                // unfollow.
                mutableEvents.emit(Event.Toast(error.message ?: if (nextValue) "关注失败" else "取消关注失败"))
            }
        }
    }

    private fun UserVisitorVO.toVisitorItem(): MineVisitorItem {
        val visitor = this.visitor
        // The nested visitor's userId wins over visitorUserId, and the text is empty when both are
        // null.
        val userIdText = (visitor?.userId ?: visitorUserId)?.toString().orEmpty()
        // Falls back to 0 when neither id is present.
        return MineVisitorItem(
            id = visitor?.userId ?: visitorUserId ?: 0L,
            userId = userIdText,
            avatarRes = Drawables.defaultAvatar,
            avatarUrl = visitor?.avatar.orEmpty(),
            nickname = ShowNameFormatter.getUserSummaryName(this.visitor, userIdText),
            followed = following
        )
    }

    /**
     * Replaces only the list, leaving loading flags, error and refresh time as they are.
     */
    private fun updateItems(transform: (List<MineVisitorItem>) -> List<MineVisitorItem>) {
        mutableState.value = mutableState.value.copy(items = transform(mutableState.value.items))
    }
}
