/*
 * Loads frequent viewers grouped by date, flattens each group into a header row followed by user
 * rows, and lets the user flip the follow state of any row. Screen data lives in one state flow
 * that both refresh and toggleFollow rewrite, while one-off toast messages go out through a
 * separate event flow. refresh sets its refreshing flag before the coroutine starts, so
 * overlapping loads are rejected. toggleFollow changes the row first and restores it only if the
 * repository call fails.
 */
package com.dx.show.app.viewmodel

import androidx.lifecycle.viewModelScope
import com.dx.show.app.core.util.ShowNameFormatter
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.data.model.entities.FrequentUserVO
import com.dx.show.app.data.model.entities.UserRelationUser
import com.dx.show.app.data.repository.ContentRepository
import com.dx.show.app.data.repository.SocialUserRepository
import com.dx.show.core.base.vm.BaseViewModel
import app.model.FrequentViewerItem
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.logging.CrashLogger
import app.resources.DrawableIds as Drawables

class MineFrequentViewersViewModel(
    private val computationDispatcher: CoroutineDispatcher = Dispatchers.Default,
) : BaseViewModel() {

    /**
     * Holds items, load flags, last refresh time and error text; every change replaces the whole
     * value through copy.
     */
    private val _state = MutableStateFlow(MineFrequentViewersUiState())
    val state: StateFlow<MineFrequentViewersUiState> = _state.asStateFlow()

    /**
     * There is no replay, so a toast emitted while nothing collects is lost; the four-slot buffer
     * lets emit return without waiting on slow collectors until it fills.
     */
    private val _events = MutableSharedFlow<MineFrequentViewersViewModel.ViewerEvent>(extraBufferCapacity = 4)
    val events: SharedFlow<MineFrequentViewersViewModel.ViewerEvent> = _events.asSharedFlow()

    fun refresh(force: Boolean) {
        val snapshot = _state.value
        // A load already in flight wins. Without force, any finished attempt skips the call,
        // failed ones included, since failure also sets hasLoaded.
        if (snapshot.isRefreshing) return
        if (!force && snapshot.hasLoaded) return

        // Set synchronously so that a second call made before the coroutine runs sees the flag and
        // returns.
        _state.value = snapshot.copy(isRefreshing = true, errorMessage = null)

        viewModelScope.launch {
            runCatching {
                val sections = SocialUserRepository.fetchFrequentUsers()
                // Flattening runs on the injected dispatcher, which tests can replace.
                withContext(computationDispatcher) { sections.toSections() }
            }.onSuccess { sections ->
                _state.value = state.value.copy(
                    items = sections,
                    isRefreshing = false,
                    hasLoaded = true,
                    lastRefreshTime = System.currentTimeMillis(),
                    errorMessage = null,
                )
            }.onFailure { throwable ->
                if (throwable is CancellationException) throw throwable
                // Cancellation was rethrown just above, so only real failures reach the log and
                // the toast.
                CrashLogger.w(throwable)
                // The exception text is used when present; the fixed text is used only when it has
                // none.
                val message = throwable.message ?: "加载常看的人失败"
                _state.value = state.value.copy(
                    isRefreshing = false,
                    hasLoaded = true,
                    errorMessage = message,
                )
                // The error also stays in state, while the toast goes only to collectors present
                // now.
                _events.emit(ViewerEvent.Toast(message))
            }
        }
    }

    /**
     * Example: two groups with two users and one user give five rows: header, two users, header,
     * one user. A null or blank date gets the fallback title, and a group with no users still
     * yields its header.
     */
    fun List<FrequentUserVO>.toSections(): List<FrequentViewerItem> {
        val result = mutableListOf<FrequentViewerItem>()
        forEach { group ->
            val sectionTitle = group.date?.takeIf { it.isNotBlank() } ?: "未知日期"
            val items = mutableListOf<FrequentViewerItem>()
            items += FrequentViewerItem.SectionItem(title = sectionTitle)
            group.users.forEach { user ->
                items += user.toUserItem()
            }
            result += items
        }
        return result
    }

    fun UserRelationUser.toUserItem(): FrequentViewerItem.ContentItem {
        // A missing userId becomes id 0 and an empty userId string, so such rows share id 0 and
        // are matched together by toggleFollow.
        val id = userId ?: 0L
        return FrequentViewerItem.ContentItem(
            id = id,
            userId = userId?.toString().orEmpty(),
            avatarRes = Drawables.avatarPlaceholder,
            avatarUrl = avatar ?: "",
            nickname = ShowNameFormatter.getRelationUserName(this),
            followed = following,
        )
    }

    /**
     * Does nothing when no content row has this id.
     */
    fun toggleFollow(itemId: Long) {
        val targetItem = _state.value.items
            .filterIsInstance<FrequentViewerItem.ContentItem>()
            .firstOrNull { it.id == itemId } ?: return
        // Example: a row with followed false sends shouldFollow true and shows as followed at
        // once. It returns to false if the request throws.
        val shouldFollow = !targetItem.followed
        // Optimistic update; reverted if the request fails.
        updateItems { items ->
            items.map { item ->
                if (item is FrequentViewerItem.ContentItem && item.id == itemId) {
                    item.copy(followed = shouldFollow)
                } else item
            }
        }
        viewModelScope.launch {
            runCatching {
                ContentRepository.updateFollowStatus(itemId, shouldFollow)
            }.onFailure { throwable ->
                if (throwable is CancellationException) throw throwable
                CrashLogger.w(throwable)
                updateItems { items ->
                    items.map { item ->
                        if (item is FrequentViewerItem.ContentItem && item.id == itemId) {
                            // Restores the value captured before the change rather than negating
                            // the current one.
                            item.copy(followed = targetItem.followed)
                        } else item
                    }
                }
                // When the exception has no message, the fallback text is chosen by the attempted
                // direction.
                _events.emit(ViewerEvent.Toast(throwable.message ?: if (shouldFollow) "关注失败" else "取消关注失败"))
            }
        }
    }

    /**
     * Replaces only the items field, leaving the flags and the error text as they are.
     */
    private fun updateItems(transform: (List<FrequentViewerItem>) -> List<FrequentViewerItem>) {
        _state.value = state.value.copy(items = transform(state.value.items))
    }

    /**
     * Toast defaults to the Confirmation type; the emit sites here set only the message.
     */
    sealed interface ViewerEvent {
        data class Toast(
            val message: String,
            val type: ToastType = ToastType.Confirmation,
        ) : ViewerEvent
    }
}
