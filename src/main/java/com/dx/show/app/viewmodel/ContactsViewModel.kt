package com.dx.show.app.viewmodel

import androidx.lifecycle.viewModelScope
import app.logging.CrashLogger
import app.model.ContactListItem
import app.model.ContactListItem.Contact
import app.model.ContactListItem.Section
import app.resources.DrawableIds as ResIds
import com.dx.show.app.core.util.IndexLetterUtil
import com.dx.show.app.core.util.ShowNameFormatter
import com.dx.show.app.data.repository.FriendRepository
import com.dx.show.app.data.repository.GroupRepository
import com.dx.show.app.data.repository.ImFriendDisplayProfile
import com.dx.show.core.base.vm.BaseViewModel
import com.tencent.imsdk.v2.V2TIMFriendInfo
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class ContactsViewModel(
    private val computationDispatcher: CoroutineDispatcher = Dispatchers.Default,
    private val loadFriends: suspend () -> List<V2TIMFriendInfo> = { FriendRepository.getVisibleFriends() },
    private val resolveProfiles: suspend (List<V2TIMFriendInfo>) -> Map<String, ImFriendDisplayProfile> =
        { friends -> FriendRepository.mapFriendProfiles(friends) }
) : BaseViewModel() {
    data class ContactsUiState(
        val items: List<ContactListItem> = emptyList(),
        val letters: List<String> = emptyList(),
        val isRefreshing: Boolean = false,
        val hasLoaded: Boolean = false,
        val lastRefreshTime: Long = 0L,
    )

    private data class ContactsResult(
        val items: List<ContactListItem>,
        val letters: List<String>,
    )

    private val _uiState = MutableStateFlow(ContactsUiState())
    val uiState: StateFlow<ContactsUiState> = _uiState.asStateFlow()

    val pendingApplyCount: StateFlow<Int> = FriendRepository.getFriendApplicationUnreadCount()
    val newFriendCount: StateFlow<Int> = GroupRepository.getUnreadCountFlow()

    private var refreshPending = false

    private val friendListener = object : FriendRepository.FriendshipEventListener {
        override fun onFriendsAdded(friendInfoList: List<V2TIMFriendInfo>) {
            if (friendInfoList.isNotEmpty()) scheduleRefresh()
        }

        override fun onFriendsChanged(friendInfoList: List<V2TIMFriendInfo>) {
            if (friendInfoList.isNotEmpty()) scheduleRefresh()
        }
    }

    init {
        FriendRepository.addEventCallback(friendListener)
        viewModelScope.launch {
            FriendRepository.getFriendshipRelationStates().collect {
                _uiState.value = removeBlockedItems(_uiState.value)
            }
        }
    }

    override fun onCleared() {
        // This unregisters the listener so the repository stops calling into a cleared ViewModel.
        FriendRepository.removeEventCallback(friendListener)
        super.onCleared()
    }

    private fun buildContactsResult(
        friends: List<V2TIMFriendInfo>,
        profileMap: Map<String, ImFriendDisplayProfile>,
    ): ContactsResult {
        val listItems = friends.map { friend ->
            val userId = friend.userID.orEmpty()
            buildContact(friend, profileMap[userId])
        }.map {
            it to IndexLetterUtil.toSortKey(it.name)
        }.sortedWith(
            compareBy<Pair<Contact, String>> { if (it.first.letter == "#") 1 else 0 }
                .thenBy { it.first.letter }
                .thenBy { it.second }
        ).map { it.first }.let { contacts ->
            buildList<ContactListItem> {
                // groupBy keeps first-appearance order, so sections follow the sort. For example,
                // Amy, Bob and 123 become A, Amy, B, Bob, #, 123.
                contacts.groupBy { it.letter }
                    .forEach { (letter, group) ->
                        add(Section(letter))
                        addAll(group)
                    }
            }
        }
        val lettersList = listItems
            .filterIsInstance<Contact>()
            .map { it.letter }
            .distinct()
        return ContactsResult(items = listItems, letters = lettersList)
    }

    fun loadContacts() {
        // A call that arrives during a load only sets refreshPending. The running loop then makes
        // one more pass instead of starting a second concurrent load.
        if (_uiState.value.isRefreshing) {
            refreshPending = true
            return
        }
        // isRefreshing is set before the launch, so a second call made right after this one
        // already sees it and is coalesced.
        _uiState.value = _uiState.value.copy(isRefreshing = true)
        viewModelScope.launch {
            try {
                do {
                    // This is cleared at the start of each pass, so only requests arriving during
                    // this pass cause another iteration.
                    refreshPending = false
                    try {
                        val friends = loadFriends()
                        val profileMap = resolveProfiles(friends)
                        // Sorting and grouping run on computationDispatcher, so a large friend
                        // list is not processed on the main thread.
                        val result = withContext(computationDispatcher) {
                            buildContactsResult(friends, profileMap)
                        }
                        // If a newer request came in while this pass was loading, this result is
                        // stale. It is dropped, and the next pass publishes instead.
                        if (!refreshPending) {
                            _uiState.value = removeBlockedItems(
                                _uiState.value.copy(
                                    items = result.items,
                                    letters = result.letters,
                                    hasLoaded = true,
                                    lastRefreshTime = System.currentTimeMillis(),
                                )
                            )
                        }
                    } catch (e: CancellationException) {
                        // Rethrown so that cancelling viewModelScope is not swallowed by the
                        // generic catch below.
                        throw e
                    } catch (e: Exception) {
                        CrashLogger.record("Refresh contacts failed", e)
                        // The previous items are kept. hasLoaded is still set so that later
                        // friendship events can trigger a retry.
                        _uiState.value = _uiState.value.copy(hasLoaded = true)
                    }
                } while (refreshPending)
            } finally {
                // Runs on success, failure and cancellation alike, so isRefreshing can never stay
                // stuck at true.
                _uiState.value = _uiState.value.copy(isRefreshing = false)
            }
        }
    }

    private fun scheduleRefresh() {
        viewModelScope.launch {
            // Events that arrive before any load has started or finished are ignored.
            if (_uiState.value.hasLoaded || _uiState.value.isRefreshing) {
                loadContacts()
            }
        }
    }

    private fun buildContact(friend: V2TIMFriendInfo, profile: ImFriendDisplayProfile?): Contact {
        val friendProfile = friend.userProfile
        // Without a resolved profile, the name falls back to the formatted user ID and the avatar
        // falls back to the SDK faceUrl, or else to empty.
        val nickName = profile?.displayName ?: ShowNameFormatter.formatShowIdText(friend.userID)
        val avatarUrl = profile?.avatarUrl ?: friendProfile?.faceUrl.orEmpty()
        val letter = IndexLetterUtil.getIndexLetter(nickName)
        return Contact(
            id = friend.userID,
            avatarRes = ResIds.defaultAvatarRes,
            avatarUrl = avatarUrl,
            name = nickName,
            letter = letter,
        )
    }

    private fun removeBlockedItems(state: ContactsUiState): ContactsUiState {
        // 根据好友关系状态更新列表项和索引列表
        val blockedContacts = state.items.filterIsInstance<Contact>().filter {
            FriendRepository.isBlocked(it.id, true)
        }
        val blockedIds = blockedContacts.map { it.id }.toSet()
        val remainingLetters = state.items.filterIsInstance<Contact>().filter { it.id !in blockedIds }.map { it.letter }.distinct()
        val updatedItems = state.items.filter {
            when (it) {
                is Contact -> it.id !in blockedIds
                is Section -> it.letter in remainingLetters
            }
        }

        return state.copy(
            items = updatedItems,
            letters = remainingLetters,
        )
    }
}
