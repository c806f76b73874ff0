/*
 * Drives a screen that searches for one user by keyword and sends that user a friend request,
 * publishing the result rows as a StateFlow and one-off toasts as a SharedFlow. Three sources
 * rewrite the rows after a search: the repository's relation-state snapshots, collected for the
 * view model's whole life; friendship events, received only between startObserving and
 * stopObserving; and the outcome of addFriend. pendingUserIds records which rows currently show
 * "等待验证", so that a deleted application triggers a server recheck of just those users. Each writer
 * copies the current state and replaces it, so it keeps fields that other writers set.
 */
package com.dx.show.app.viewmodel

import androidx.lifecycle.viewModelScope
import com.dx.show.app.core.util.formatShowIdText
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.data.model.entities.imLoginUserId
import com.dx.show.app.data.repository.AuthSessionManager
import com.dx.show.app.data.repository.FriendRepository
import com.dx.show.app.data.repository.FriendStatus
import com.dx.show.app.data.repository.UserRepository
import com.dx.show.app.data.repository.UserSearchResult
import com.dx.show.core.base.vm.BaseViewModel
import com.tencent.imsdk.v2.V2TIMFriendApplication
import com.tencent.imsdk.v2.V2TIMFriendInfo
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import app.logging.CrashLogger
import app.model.AddFriendSearchResultItem
import app.resources.DrawableIds

class AddFriendViewModel : BaseViewModel() {

    /**
     * The state starts with an empty keyword and no rows; submittedKeyword and hasSearchError take
     * their defaults.
     */
    private val mutableUiState = MutableStateFlow(
        AddFriendUiState(keyword = "", searchResults = emptyList(), isSearching = false)
    )

    val uiState: StateFlow<AddFriendUiState> = mutableUiState.asStateFlow()

    /**
     * There is no replay, so toasts sent while nothing collects are lost; the four-slot buffer
     * lets tryEmit succeed without suspending while a collector lags.
     */
    private val mutableEvents = MutableSharedFlow<UiEvent>(
        extraBufferCapacity = 4
    )
    val events: SharedFlow<UiEvent> = mutableEvents.asSharedFlow()

    /**
     * Kept so that a newer search or a cleared keyword cancels the running search, and a stale
     * result cannot overwrite newer state.
     */
    private var searchJob: Job? = null
    /**
     * The single server recheck started by checkFriendStatuses; it is cancelled when an add or
     * delete event arrives or observation stops.
     */
    private var friendStatusJob: Job? = null
    /**
     * Filled by applyRelationshipStates and addFriend, and emptied whenever a row resolves; only
     * onApplicationsDeleted reads it.
     */
    private val pendingUserIds: MutableSet<String> = mutableSetOf()
    /**
     * Stops the listener from being registered twice.
     */
    private var isObserving = false

    private val friendListener = object : FriendRepository.FriendshipEventListener {
        override fun onApplicationsAdded(applications: List<V2TIMFriendApplication>) {
            super.onApplicationsAdded(applications)
        }

        override fun onFriendsAdded(friendInfoList: List<V2TIMFriendInfo>) {
            // Null or blank ids are dropped because they could never match a row.
            val added = friendInfoList
                .mapNotNull { it.userID }
                .filter { it.isNotBlank() }
            // A running recheck could finish later with older server data and flip these rows
            // back, so it is cancelled before the event is applied.
            friendStatusJob?.cancel()
            added.forEach { userId ->
                pendingUserIds.remove(userId)
                updateItemFriendState(userId, true)
            }
        }

        override fun onFriendsChanged(friendInfoList: List<V2TIMFriendInfo>) {
            super.onFriendsChanged(friendInfoList)
        }

        override fun onApplicationsRead() {
            super.onApplicationsRead()
        }

        override fun onApplicationsDeleted(userIDList: List<String>) {
            // A deleted application may mean it was accepted or refused, so the server is asked
            // and not guessed; for example, with pending {"a","b"} and deleted ["b","c"], only
            // ["b"] is checked.
            val pendingHits = userIDList.filter { pendingUserIds.contains(it) }
            if (pendingHits.isNotEmpty()) {
                checkFriendStatuses(pendingHits)
            }
        }

        override fun onFriendsDeleted(userIDList: List<String>) {
            // Cancelled for the same reason as in onFriendsAdded, so an older recheck cannot undo
            // the deletion.
            friendStatusJob?.cancel()
            userIDList.forEach { userId ->
                pendingUserIds.remove(userId)
                updateItemFriendState(userId, false)
            }
        }
    }

    init {
        // Runs until the view model is cleared, independent of startObserving; each emitted
        // snapshot is reapplied to the current rows.
        viewModelScope.launch {
            FriendRepository.friendshipRelationStates.collect { snapshot ->
                applyRelationshipStates(snapshot)
            }
        }
    }

    /**
     * Typing only stores the keyword, and the search runs in search(); a blank keyword cancels any
     * running search and clears the rows.
     */
    fun onKeywordChanged(keyword: String) {
        mutableUiState.value = mutableUiState.value.copy(keyword = keyword)
        if (keyword.isBlank()) {
            searchJob?.cancel()
            mutableUiState.value = mutableUiState.value.copy(
                submittedKeyword = "",
                searchResults = emptyList(),
                isSearching = false,
                hasSearchError = false
            )
        }
    }

    /**
     * Each row is rewritten by its status in the snapshot; a row whose id is absent from the map
     * stays as it is, and pendingUserIds is kept in step.
     */
    private fun applyRelationshipStates(statusMap: Map<String, FriendStatus>) {
        val current = mutableUiState.value.searchResults
        // With no rows there is nothing to map, and no state is emitted.
        if (current.isEmpty()) return
        val updated = current.map { item ->
            when (statusMap[item.userId]) {
                FriendStatus.FRIEND -> {
                    pendingUserIds.remove(item.userId)
                    item.copy(added = true, actionText = "已添加", actionEnabled = false)
                }
                FriendStatus.REQUEST_PENDING -> {
                    pendingUserIds.add(item.userId)
                    item.copy(added = false, actionText = "等待验证", actionEnabled = false)
                }
                FriendStatus.NOT_FRIEND -> {
                    pendingUserIds.remove(item.userId)
                    // Self and blocked rows keep their state, as when the row was built.
                    if (item.actionText == "自己" || item.actionText == "已拉黑") item
                    else item.copy(added = false, actionText = "+好友", actionEnabled = true)
                }
                null -> item
            }
        }
        mutableUiState.value = mutableUiState.value.copy(searchResults = updated)
    }

    fun search() {
        // The text is trimmed, so "  123 " searches "123" and that becomes submittedKeyword, while
        // uiState.keyword keeps the untrimmed text.
        val keyword = uiState.value.keyword.trim()
        // Cancelled before the emptiness check, so a whitespace-only search also stops a running
        // one.
        searchJob?.cancel()
        if (keyword.isEmpty()) {
            mutableUiState.value = mutableUiState.value.copy(
                submittedKeyword = "",
                searchResults = emptyList(),
                isSearching = false,
                hasSearchError = false
            )
            return
        }
        searchJob = viewModelScope.launch {
            mutableUiState.value = mutableUiState.value.copy(
                isSearching = true,
                hasSearchError = false
            )
            try {
                // At most one user comes back, so the result list has zero or one row.
                val searchedUser = UserRepository.searchUser(keyword)
                val nextResults = if (searchedUser == null) {
                    emptyList()
                } else {
                    val searchedUserId = searchedUser.id?.toString().orEmpty()
                    // The server check runs only for a non-blank id, and its failures yield false,
                    // so it cannot fail the search itself.
                    val imFriend = searchedUserId.isNotBlank() && isFriendOnServer(searchedUserId)
                    buildSearchResult(searchedUser, keyword, imFriend)
                }
                mutableUiState.value = mutableUiState.value.copy(
                    submittedKeyword = keyword,
                    searchResults = nextResults,
                    isSearching = false,
                    hasSearchError = false
                )
            } catch (e: Throwable) {
                // Rethrown so that a search cancelled by a newer one ends quietly, with no error
                // state and no toast.
                if (e is CancellationException) throw e
                CrashLogger.error(e)
                mutableUiState.value = mutableUiState.value.copy(
                    submittedKeyword = keyword,
                    searchResults = emptyList(),
                    isSearching = false,
                    hasSearchError = true
                )
                mutableEvents.tryEmit(
                    UiEvent.Toast(
                        e.message ?: "搜索用户失败"
                    )
                )
            }
        }
    }

    fun addFriend(item: AddFriendSearchResultItem) {
        // Rows for self, blocked users, friends and pending requests are disabled, so taps on them
        // and repeated taps are ignored.
        if (!item.actionEnabled) return
        viewModelScope.launch {
            try {
                val freeRequest = FriendRepository.addFriend(item.userId)
                // 30539: the request was sent and waits for the other user's confirmation
                val isFreeRequest = freeRequest.resultCode == FriendRepository.FRIEND_CONFIRM_REQUIRED_RESULT_CODE
                // The current state is read after the request returns, not taken from item, so
                // changes made while it ran are kept; the row is matched by userId.
                val current = mutableUiState.value
                mutableUiState.value = current.copy(
                    searchResults = current.searchResults.map { result ->
                        if (result.userId == item.userId) {
                            // Changed inside the map so the set matches the label: a
                            // confirm-required result marks the user pending, and any other result
                            // is a direct add.
                            if (isFreeRequest) pendingUserIds.add(item.userId) else pendingUserIds.remove(item.userId)
                            result.copy(
                                added = !isFreeRequest,
                                actionText = if (isFreeRequest) "等待验证" else "已添加",
                                actionEnabled = false
                            )
                        } else {
                            result
                        }
                    }
                )
                // Success uses the Notice type, while failures fall back to the default
                // Confirmation type.
                mutableEvents.tryEmit(
                    UiEvent.Toast(if (isFreeRequest) "已发送好友申请" else "添加好友成功", ToastType.Notice)
                )
            } catch (e: Throwable) {
                if (e is CancellationException) throw e
                CrashLogger.error(e)
                mutableEvents.tryEmit(
                    UiEvent.Toast(e.message ?: "添加好友失败")
                )
            }
        }
    }

    /**
     * Returns false on any failure or when the server returns no entry for the id, so the search
     * then relies on the repository and the search flags.
     */
    private suspend fun isFriendOnServer(userId: String): Boolean {
        return try {
            val result = FriendRepository.checkFriendship(listOf(userId))
                .firstOrNull { it.userID == userId }
            // 3: friends in both directions
            result?.resultType == 3
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            CrashLogger.error(e)
            false
        }
    }

    private fun buildSearchResult(
        searchedUser: UserSearchResult,
        searchKeyword: String,
        isImFriend: Boolean
    ): List<AddFriendSearchResultItem> {
        // With no login the ids are empty, and the filter below drops them, so a blank id can
        // never match the searched user.
        val loginResult = AuthSessionManager.loginResult
        val currentUserId = loginResult?.userId.orEmpty()
        val currentImUserId = loginResult?.imLoginUserId()
        val currentPhone = loginResult?.userInfo?.phone.orEmpty()
        // Holds up to two ids, the app user id and the IM login id.
        val selfIds = setOf(currentUserId, currentImUserId.orEmpty()).filter { it.isNotBlank() }.toSet()
        val result = searchedUser
        val resultUserId = result.id?.toString().orEmpty()
        // A row without an id could not be acted on, so the search shows as having found nothing.
        if (resultUserId.isBlank()) return emptyList()

        // Without a nickname, the showId is used, or else the user id, formatted by
        // formatShowIdText.
        val nickname = result.nickname.orEmpty().ifBlank {
            val showIdText = result.showId?.toString().orEmpty()
            formatShowIdText(showIdText.ifBlank { resultUserId })
        }
        // A keyword exactly equal to the account's phone also counts as self, compared as a plain
        // string with the trimmed keyword.
        val isSelf = resultUserId in selfIds ||
            searchKeyword == currentPhone
        val relationState = FriendRepository.getRelationState(resultUserId)
        // The repository's known state comes first, and the search flags are only the fallback.
        val isFriend = FriendRepository.isFriendOrDefault(resultUserId, result.friend || isImFriend)
        val isPending = relationState == FriendStatus.REQUEST_PENDING
        // Precedence runs self, then blocked, then friend, then pending, so a blocked friend shows
        // "已拉黑".
        val actionText = when {
            isSelf -> "自己"
            result.blocked -> "已拉黑"
            isFriend -> "已添加"
            isPending -> "等待验证"
            else -> "+好友"
        }

        return listOf(
            AddFriendSearchResultItem(
                userId = resultUserId,
                showId = result.showId?.toString().orEmpty(),
                avatarRes = DrawableIds.avatarPlaceholder,
                avatarUrl = result.avatar.orEmpty(),
                nickname = nickname,
                signature = result.signature.orEmpty(),
                added = isFriend,
                actionText = actionText,
                actionEnabled = !isSelf && !isFriend && !isPending && !result.blocked
            )
        )
    }

    /**
     * Repeated calls are harmless; stopObserving must be called to unregister.
     */
    fun startObserving() {
        if (isObserving) return
        FriendRepository.addEventCallback(friendListener)
        isObserving = true
    }

    fun stopObserving() {
        if (!isObserving) return
        FriendRepository.removeEventCallback(friendListener)
        isObserving = false
        // Without events nothing would keep the rows in step, so the recheck is dropped.
        friendStatusJob?.cancel()
        friendStatusJob = null
    }

    override fun onCleared() {
        // The listener is unregistered here even if the screen never called stopObserving.
        stopObserving()
        super.onCleared()
    }

    private fun checkFriendStatuses(userIds: List<String>) {
        // Only one recheck runs at a time; ids from a cancelled batch stay in pendingUserIds until
        // a later event or snapshot resolves them.
        friendStatusJob?.cancel()
        friendStatusJob = viewModelScope.launch {
            try {
                val results = FriendRepository.checkFriendship(userIds)
                val friendIds = results
                    .filter { it.resultType == 3 }
                    .mapNotNull { it.userID?.takeIf { id -> id.isNotBlank() } }
                    .toSet()
                // Every checked id is resolved, and an id the server omitted counts as not a
                // friend, which turns a pending row back into "+好友".
                userIds.forEach { userId ->
                    pendingUserIds.remove(userId)
                    updateItemFriendState(userId, userId in friendIds)
                }
            } catch (e: Throwable) {
                if (e is CancellationException) throw e
                // On failure the rows and pendingUserIds stay as they were.
                CrashLogger.error(e)
            }
        }
    }

    /**
     * A false isFriend enables the button again, so a pending row becomes addable.
     */
    private fun updateItemFriendState(userId: String, isFriend: Boolean) {
        val current = mutableUiState.value
        mutableUiState.value = current.copy(
            searchResults = current.searchResults.map { item ->
                // Self and blocked rows keep their state, as when the row was built.
                if (item.userId == userId && item.actionText != "自己" && item.actionText != "已拉黑") {
                    item.copy(
                        added = isFriend,
                        actionText = if (isFriend) "已添加" else "+好友",
                        actionEnabled = !isFriend
                    )
                } else {
                    item
                }
            }
        )
    }

    data class AddFriendUiState(
        val keyword: String,
        val submittedKeyword: String = "",
        val searchResults: List<AddFriendSearchResultItem>,
        val isSearching: Boolean,
        val hasSearchError: Boolean = false
    ) {
        /**
         * True once a non-empty search has finished or failed, which tells "not searched yet"
         * apart from "no match".
         */
        val hasSubmittedKeyword: Boolean
            get() = submittedKeyword.isNotEmpty()
    }

    /**
     * Only toasts are sent as events, each with a message and a ToastType.
     */
    sealed interface UiEvent {
        data class Toast(
            val message: String,
            val type: ToastType = ToastType.Confirmation
        ) : UiEvent
    }
}
