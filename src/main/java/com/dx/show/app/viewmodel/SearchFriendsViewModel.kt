/*
 * Backs a friend search screen: keystrokes and explicit submits feed one keyword pipeline that
 * runs a search over a friend list loaded once and cached. Each search moves uiState through
 * submittedKeyword and isSearching, scores every friend against the upper-cased keyword, sorts the
 * matches and maps them to result items. Friend data is fetched and precomputed into
 * FriendSearchSource entries on Dispatchers.Default, and loadMutex makes the refresh started in
 * init and a concurrent search share one fetch. Failures go to CrashLogger and to a Toast on
 * events, while cancellation is rethrown. A separate collector removes results whose users the
 * repository no longer reports as friends.
 */
package com.dx.show.app.viewmodel

import androidx.lifecycle.viewModelScope
import com.dx.show.app.core.util.IndexLetterUtil
import com.dx.show.app.core.util.ShowNameFormatter
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.data.repository.FriendRepository
import com.dx.show.app.data.repository.ImFriendDisplayProfile
import app.logging.CrashLogger
import app.model.AddFriendSearchResultItem
import app.resources.AppResources
import com.dx.show.core.base.vm.BaseViewModel
import com.tencent.imsdk.v2.V2TIMFriendInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class SearchFriendsViewModel : BaseViewModel() {
    /**
     * keyword is the live field text; submittedKeyword is the trimmed keyword of the last search
     * that ran, reset to empty when the field goes blank.
     */
    data class SearchFriendsUiState(
        val keyword: String,
        val submittedKeyword: String = "",
        val searchResults: List<AddFriendSearchResultItem>,
        val isSearching: Boolean
    ) {
        val hasSubmittedKeyword: Boolean
            get() = submittedKeyword.isNotEmpty()

    }

    sealed interface ViewEvent {
        data class Toast(val message: String, val type: ToastType = ToastType.Confirmation) : ViewEvent
    }

    private val _uiState = MutableStateFlow(
        SearchFriendsUiState(keyword = "", searchResults = emptyList(), isSearching = false)
    )
    val uiState: StateFlow<SearchFriendsUiState> = _uiState.asStateFlow()

    /**
     * tryEmit never suspends: with no collector a toast is discarded, and with a slow collector at
     * most four wait before later toasts are dropped.
     */
    private val _events = MutableSharedFlow<ViewEvent>(extraBufferCapacity = 4)
    val events: SharedFlow<ViewEvent> = _events.asSharedFlow()
    /**
     * _keyword is a StateFlow, so equal consecutive values are conflated; keywordFlow is separate
     * so that submitting the same text again still emits, and DROP_OLDEST makes tryEmit always
     * succeed, keeping only the newest pending submit.
     */
    private val _keyword = MutableStateFlow("")
    private val keywordFlow = MutableSharedFlow<String>(
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    /**
     * Guards hasLoadedFriends and cachedFriends so that only one fetch runs at a time.
     */
    private val loadMutex = Mutex()

    /**
     * Holds the job launched by startFriendsRefresh, which skips launching while this job is still
     * active.
     */
    private var searchJob: Job? = null
    /**
     * Set to true only after a fetch succeeds and never reset here, so the friend list is fetched
     * at most once per ViewModel.
     */
    private var hasLoadedFriends = false
    private var cachedFriends: List<FriendSearchSource> = emptyList()
    init {
        startKeywordObserver()
        startFriendsRefresh()
        // Drop results that are no longer friends whenever the relation states change
        viewModelScope.launch {
            FriendRepository.friendshipRelationStates
                .collect {
                    _uiState.update { state ->
                        state.copy(searchResults = state.searchResults.filter {
                            FriendRepository.isFriendOrDefault(it.userId, true)
                        })
                    }
                }
        }
    }

    fun submitKeyword() {
        // Sends the raw field text; trimming and duplicate checks happen in the observer pipeline.
        keywordFlow.tryEmit(_uiState.value.keyword)
    }

    fun onKeywordChanged(keyword: String) {
        // A blank field clears results at once instead of waiting 180 ms for the debounce; the
        // blank value still reaches search, which clears the state again.
        _uiState.update { state ->
            if (keyword.isBlank()) {
                state.copy(keyword = keyword, submittedKeyword = "", searchResults = emptyList(), isSearching = false)
            } else {
                state.copy(keyword = keyword)
            }
        }
        _keyword.value = keyword
    }

    private fun startKeywordObserver() {
        viewModelScope.launch {
            // Typing is debounced by 180 ms, while submits arrive at once. After trimming,
            // distinctUntilChanged skips a keyword equal to the last one searched only while its
            // results are still shown. collectLatest cancels a running search when a newer
            // keyword arrives.
            merge(_keyword.debounce(180), keywordFlow)
                 .map { it.trim() }
                .distinctUntilChanged { old, new ->
                    val state = _uiState.value
                    // Example: last searched "ann", new "ann", submittedKeyword "ann" with two
                    // results, so it is skipped; had that search returned nothing, "ann" would be
                    // searched again.
                    old == new && state.submittedKeyword == new && state.searchResults.isNotEmpty()
                }
                .collectLatest { search(it) }
        }
    }

    private fun startFriendsRefresh() {
        // Does nothing once friends are loaded or while an earlier load is still running.
        if (hasLoadedFriends || searchJob?.isActive == true) return
        searchJob = viewModelScope.launch {
            // runCatching also catches CancellationException, which is why the failure handler
            // rethrows it instead of logging it.
            runCatching { loadFriends() }
                .onFailure { err ->
                    if (err is kotlinx.coroutines.CancellationException) throw err
                    CrashLogger.error(err)
                    _events.tryEmit(ViewEvent.Toast(err.message ?: "加载好友失败"))
                }
        }
    }

    /**
     * The return inside withLock leaves loadFriends itself; a search that waits on the lock while
     * the init load runs gets the cache instead of fetching again. If fetchFriends throws,
     * hasLoadedFriends stays false and the next search retries.
     */
    private suspend fun loadFriends(): List<FriendSearchSource> = loadMutex.withLock {
        if (hasLoadedFriends) return cachedFriends
        fetchFriends().also {
            cachedFriends = it
            hasLoadedFriends = true
        }
    }

    private suspend fun fetchFriends(): List<FriendSearchSource> {
        // The repository calls run on the caller's dispatcher; only the per-friend mapping moves
        // to Dispatchers.Default.
        val friendInfos = FriendRepository.getVisibleFriends()
        val friendProfiles = FriendRepository.mapFriendProfiles(friendInfos)
        return withContext(Dispatchers.Default) {

            friendInfos.mapNotNull { friendInfo ->
                ensureActive()
                val uid = friendInfo.userID.orEmpty()
                toMatchSource(
                    friendInfo = friendInfo,
                    displayProfile = friendProfiles[uid]
                )
            }
        }
    }

    private fun toMatchSource(
        friendInfo: V2TIMFriendInfo,
        displayProfile: ImFriendDisplayProfile?
    ): FriendSearchSource? {
        val imUserProfile = friendInfo.userProfile
        val userId = friendInfo.userID.orEmpty()
        // Friends with a blank id are dropped, so the loaded list can be shorter than the
        // repository's list.
        if (userId.isBlank()) return null
        // Without a display profile the nickname falls back to text formatted from the user id.
        val nickname = displayProfile?.displayName ?: ShowNameFormatter.formatShowIdText(userId)
        val remark = friendInfo.friendRemark.orEmpty()
        val userIdUpper = userId.uppercase()
        val nicknameUpper = nickname.uppercase()
        val remarkUpper = remark.uppercase()
        // Example: if toSortKey returned "zhang san", the pinyin field is "ZHANG SAN", the compact
        // form "ZHANGSAN" and the initials "ZS".
        val nicknameSortKey = IndexLetterUtil.toSortKey(nickname)
        val nicknamePinyinUpper = nicknameSortKey.uppercase()
        val remarkPinyinUpper = IndexLetterUtil.toSortKey(remark).uppercase()
        val avatarUrl = displayProfile?.avatarUrl ?: imUserProfile?.faceUrl.orEmpty()
        val nicknameCompact = nicknamePinyinUpper.replace(" ", "")
        val remarkCompact = remarkPinyinUpper.replace(" ", "")
        val nicknameInitials = toInitials(nicknamePinyinUpper)
        val remarkInitials = toInitials(remarkPinyinUpper)
        return FriendSearchSource(
            userId = userId,
            avatarUrl = avatarUrl,
            nickname = nickname,
            signature = userId,
            remark = remark,
            nicknamePinyinUpper = nicknamePinyinUpper,
            remarkPinyinUpper = remarkPinyinUpper,
            nicknameCompact = nicknameCompact,
            remarkCompact = remarkCompact,
            nicknameInitials = nicknameInitials,
            remarkInitials = remarkInitials,
            userIdUpper = userIdUpper,
            nicknameUpper = nicknameUpper,
            remarkUpper = remarkUpper,
            nicknameSortKey = nicknamePinyinUpper,
        )
    }


    private fun toSearchItem(friend: FriendSearchSource): AddFriendSearchResultItem {
        // Every result is marked as already added with an enabled action, since only friends are
        // searched.
        return AddFriendSearchResultItem(
            userId = friend.userId,
            avatarRes = AppResources.DrawableIds.defaultAvatar,
            avatarUrl = friend.avatarUrl,
            nickname = friend.nickname,
            signature = friend.signature,
            added = true,
            actionText = "发消息",
            actionEnabled = true
        )
    }

    private suspend fun search(keyword: String) {
        if (keyword.isBlank()) {
            // Reached when the field is cleared; resets the search state without loading friends.
            _uiState.update { it.copy(submittedKeyword = "", searchResults = emptyList(), isSearching = false) }
            return
        }
        // Old results are cleared and isSearching set before the possibly slow load, so the screen
        // does not show results for the previous keyword.
        _uiState.update { it.copy(submittedKeyword = keyword, searchResults = emptyList(), isSearching = true) }
        runCatching {
            val friends = loadFriends()
            filterFriends(friends, keyword)
        }
            .onSuccess { items ->
                _uiState.update {
                    it.copy(
                        submittedKeyword = keyword,
                        searchResults = items.filter { item ->
                            FriendRepository.isFriendOrDefault(item.userId, true)
                        },
                        isSearching = false
                    )
                }
            }
            .onFailure { error ->
                if (error is kotlinx.coroutines.CancellationException) throw error
                CrashLogger.error(error)
                _uiState.update { it.copy(submittedKeyword = keyword, searchResults = emptyList(), isSearching = false) }
                _events.tryEmit(ViewEvent.Toast(error.message ?: "搜索好友失败"))
            }
    }

    private suspend fun filterFriends(
        friends: List<FriendSearchSource>,
        keyword: String
    ): List<AddFriendSearchResultItem> {
        return withContext(Dispatchers.Default) {
            // Upper-casing matches the precomputed upper-case fields, which makes matching
            // case-insensitive.
            val normalizedKeyword = keyword.trim().uppercase()
            if (normalizedKeyword.isBlank()) return@withContext emptyList()

            friends.asSequence()
                .filter { FriendRepository.isFriendOrDefault(it.userId, true) }
                .mapNotNull { friend ->
                    ensureActive()
                    // Friends with no matching field are left out of the results.
                    val score = friend.matchScore(normalizedKeyword) ?: return@mapNotNull null
                    FriendSearchMatch(score = score, friend = friend)
                }
                .sortedWith(
                    compareByDescending<FriendSearchMatch> { it.score }
                        .thenBy { it.friend.nicknameSortKey }
                        .thenBy { it.friend.userIdUpper }
                )
                .map { match -> toSearchItem(match.friend) }
                .toList()
        }
    }

    data class FriendSearchSource(
        val userId: String,
        val userIdUpper: String,
        val avatarUrl: String,
        val nickname: String,
        val nicknameUpper: String,
        val nicknameSortKey: String,
        val signature: String,
        val remark: String,
        val remarkUpper: String,
        val nicknamePinyinUpper: String,
        val remarkPinyinUpper: String,
        val nicknameCompact: String,
        val remarkCompact: String,
        val nicknameInitials: String,
        val remarkInitials: String,
    ) {
        // Higher score means a closer match; null means no match at all
        fun matchScore(normalizedKeyword: String): Int? = when {
            // The first true branch wins. Example: with pinyin "ZHANG SAN", keyword "ZS" matches
            // the initials and scores 75; "ZGSN" fails every substring check and scores 50 as a
            // subsequence of "ZHANGSAN".
            nicknameUpper == normalizedKeyword -> 120
            remarkUpper == normalizedKeyword -> 115
            userIdUpper == normalizedKeyword -> 110
            nicknameUpper.contains(normalizedKeyword) -> 100
            remarkUpper.contains(normalizedKeyword) -> 95
            userIdUpper.contains(normalizedKeyword) -> 90
            nicknamePinyinUpper.contains(normalizedKeyword) -> 85
            remarkPinyinUpper.contains(normalizedKeyword) -> 80
            nicknameInitials.contains(normalizedKeyword) -> 75
            remarkInitials.contains(normalizedKeyword) -> 70
            isSubsequence(normalizedKeyword, nicknameUpper) -> 65
            isSubsequence(normalizedKeyword, remarkUpper) -> 60
            isSubsequence(normalizedKeyword, userIdUpper) -> 55
            isSubsequence(normalizedKeyword, nicknameCompact) -> 50
            isSubsequence(normalizedKeyword, remarkCompact) -> 45
            else -> null
        }
    }

    /**
     * Pairs a friend with its score so the sort can use both.
     */
    private data class FriendSearchMatch(
        val score: Int,
        val friend: FriendSearchSource
    )

    companion object {

        // First letter of each space-separated pinyin token, upper-cased
        fun toInitials(pinyin: String): String = pinyin
            .split(" ")
            .filter { it.isNotBlank() }
            .joinToString(separator = "") { token -> token.first().uppercaseChar().toString() }

        // True when all characters of keyword appear in target in the same order
        fun isSubsequence(keyword: String, target: String): Boolean {
            // A blank keyword or target never matches, so an empty remark cannot score through
            // these checks.
            if (keyword.isBlank() || target.isBlank()) return false
            var keywordIndex = 0
            target.forEach { char ->
                if (keywordIndex < keyword.length && char == keyword[keywordIndex]) {
                    keywordIndex += 1
                    if (keywordIndex == keyword.length) return true
                }
            }
            // The target ended before all keyword characters were found.
            return false
        }
    }
}
