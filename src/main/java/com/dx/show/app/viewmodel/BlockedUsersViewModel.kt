/*
 * Holds the list of blocked users and lets the user unblock them. loadBlockedUsers fetches the
 * list from BlockRepository once, maps each entry into a BlockedUserItem and publishes it through
 * blockedUsersState. unblockUser removes an entry locally only after the repository reports
 * success. Failures are logged through CrashLogger and sent to the screen as one-shot Toast events
 * on events.
 */
package com.dx.show.app.viewmodel

import androidx.lifecycle.viewModelScope
import app.logging.CrashLogger
import app.model.BlockedUserItem
import app.resources.DrawableIds
import com.dx.show.app.core.util.ShowNameFormatter
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.data.repository.BlockRepository
import com.dx.show.core.base.vm.BaseViewModel
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class BlockedUsersViewModel : BaseViewModel() {

    private val blockedUsers = MutableStateFlow<List<BlockedUserItem>>(emptyList())
    val blockedUsersState: StateFlow<List<BlockedUserItem>> = blockedUsers.asStateFlow()

    sealed interface UiEvent {
        data class Toast(
            val message: String,
            val type: ToastType = ToastType.Confirmation
        ) : UiEvent
    }

    /**
     * With no replay, events emitted while nothing collects are dropped. Up to four events can
     * wait for a slow collector before emit suspends.
     */
    private val mutableEvents = MutableSharedFlow<UiEvent>(extraBufferCapacity = 4)
    val events: SharedFlow<UiEvent> = mutableEvents.asSharedFlow()

    fun loadBlockedUsers() {
        // A non-empty list works as a cache. An empty or failed load leaves the list empty, so the
        // next call fetches again.
        if (blockedUsers.value.isNotEmpty()) return
        viewModelScope.launch {
            runCatching {
                BlockRepository.fetchBlockedUsers().map {
                    val userId = it.id.toString()
                    BlockedUserItem(
                        id = it.id,
                        targetId = it.id,
                        userId = userId,
                        avatarRes = DrawableIds.default_avatar,
                        avatarUrl = it.avatar.orEmpty(),
                        nickname = it.nickname?.takeIf { name -> name.isNotBlank() }
                            ?: ShowNameFormatter.formatShowIdText(it.showId?.toString().orEmpty().ifBlank { userId })
                    )
                }
            }.onSuccess {
                blockedUsers.value = it
            }.onFailure {
                // Rethrowing keeps runCatching from swallowing coroutine cancellation.
                if (it is CancellationException) throw it
                CrashLogger.error(it)
                mutableEvents.emit(UiEvent.Toast(it.message ?: "加载黑名单失败"))
            }
        }
    }

    fun unblockUser(targetId: Long) {
        viewModelScope.launch {
            runCatching {
                BlockRepository.unblockUser(targetId)
            }.onSuccess { success ->
                if (success) {
                    // A new list is assigned so collectors see the change. Every item with this
                    // targetId is removed.
                    blockedUsers.value = blockedUsers.value.filter { it.targetId != targetId }
                } else {
                    mutableEvents.emit(UiEvent.Toast("取消拉黑失败"))
                }
            }.onFailure {
                if (it is CancellationException) throw it
                CrashLogger.error(it)
                mutableEvents.emit(UiEvent.Toast(it.message ?: "取消拉黑失败"))
            }
        }
    }
}
