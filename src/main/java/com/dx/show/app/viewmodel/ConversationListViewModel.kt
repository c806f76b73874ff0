/*
 * Keeps the conversation rows for one list mode and rebuilds them from each repository state it is
 * given. The rebuild, handleRepoStateSuspend, selects the conversations for the mode and then
 * loads drafts, group member ids and peer profiles concurrently. It merges the members and
 * profiles into caches that last across rebuilds, then maps every conversation to a row in
 * uiState. The caches also serve as exclusion sets, so groups and users already resolved are not
 * fetched again. Failed lookups never enter a cache and are therefore retried on a later rebuild.
 */
package com.dx.show.app.viewmodel

import app.logging.CrashLogger
import com.dx.show.app.data.repository.GroupRepository
import com.tencent.imsdk.v2.V2TIMConversation
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import androidx.lifecycle.viewModelScope
import app.model.ConversationItem
import app.model.ConversationType
import com.dx.show.R
import com.dx.show.app.core.util.GroupMentionReminder
import com.dx.show.app.core.util.messageSummary
import com.dx.show.app.data.repository.ConversationDraftRepository.ConversationDraft
import com.dx.show.app.data.repository.ConversationRepository
import com.dx.show.app.data.repository.StrangerMessageState
import com.dx.show.core.base.vm.BaseViewModel
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMUserFullInfo
import com.tencent.imsdk.v2.V2TIMValueCallback
import kotlin.coroutines.resume
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * The conversations of the messages tab (friends and groups) or of the stranger list, built from
 * the repository's lists with drafts, group avatars and peer profiles.
 */
open class ConversationListViewModel(
    mode: ConversationListMode = ConversationListMode.FRIENDS
) : BaseViewModel() {
    /**
     * Every update copies the current value, so fields not being set keep their values; for
     * example, a refresh only flips isRefreshing and leaves items as they are.
     */
    data class UiState(
        val items: List<ConversationItem> = emptyList(),
        val hasLoaded: Boolean = false,
        val isRefreshing: Boolean = false,
        val lastRefreshTime: Long = 0L,
        val unreadCount: Int = 0
    )

    val listMode: ConversationListMode = mode
    /**
     * Internal visibility lets other code in the module write the state, while the UI reads the
     * read-only uiState view.
     */
    internal val _uiState = MutableStateFlow(UiState())
    val uiState: StateFlow<UiState> = _uiState.asStateFlow()
    /**
     * Groups whose member ids are already in groupMemberIds; later rebuilds pass this set as an
     * exclusion set and skip their lookup. A group whose lookup failed is never added, so it is
     * tried again.
     */
    val loadedGroupIds = mutableSetOf<String>()
    /**
     * Profiles keyed by user id, for one-to-one peers and for group members; only successful
     * lookups land here, and its keys exclude those users from later profile requests.
     */
    val userInfoCache = mutableMapOf<String, V2TIMUserFullInfo>()
    /**
     * Holds up to nine member ids per group. Only newly loaded groups are written, so rows of
     * groups loaded earlier keep the ids from that earlier rebuild.
     */
    private val groupMemberIds = mutableMapOf<String, List<String>>()
    /**
     * Kept apart from UiState.lastRefreshTime; outside the class only setLastRefreshTime changes
     * it.
     */
    var lastRefreshTime = 0L
        private set
    /**
     * refresh sets this to true and reloadWhenIdle reads it; otherwise only setRefreshing changes
     * it.
     */
    private var refreshing = false
    private var refreshJob: Job? = null

    init {
        viewModelScope.launch {
            // Each state the repository emits goes to a ConversationItemLambda built on this view
            // model, for as long as viewModelScope lives.
            ConversationRepository.strangerStateFlow.collect { state -> ConversationItemLambda(this@ConversationListViewModel)(state) }
        }
    }

    /**
     * The uiState property already compiles to a JVM getter named getUiState, so this function
     * needs another JVM name to avoid a signature clash; both return the same flow.
     */
    @JvmName("uiStateFlow")
    fun getUiState(): StateFlow<UiState> = uiState

    fun setLastRefreshTime(time: Long) {
        lastRefreshTime = time
    }

    fun setRefreshing(value: Boolean) {
        refreshing = value
    }

    /** Loads the lists unless they are loaded already (or [force] is set). */
    fun fetchConversations(force: Boolean) {
        // Returns early only when force is false and the shared repository state reports
        // hasLoaded; force=true always refreshes.
        if (!force && ConversationRepository.strangerStateFlow.value.hasLoaded) return
        refresh(fullRefresh = true)
    }

    fun reload() = refresh(fullRefresh = true)

    /** A reload that waits for nothing: skipped while one is already running. */
    fun reloadWhenIdle() {
        // Unlike reload, which cancels any running refresh, this asks for a non-full refresh and
        // does nothing while the refreshing flag is true.
        if (!refreshing) refresh(fullRefresh = false)
    }

    private fun refresh(fullRefresh: Boolean) {
        // The old job is cancelled before its reference is replaced; without this it would keep
        // running with nothing left to cancel it.
        refreshJob?.cancel()
        setRefreshing(true)
        // This method only sets isRefreshing; it never clears it.
        _uiState.value = _uiState.value.copy(isRefreshing = true)
        // RefreshLambda receives the mode flag, this view model and the scope of the launched
        // coroutine.
        refreshJob = viewModelScope.launch { RefreshLambda(fullRefresh, this@ConversationListViewModel)(this) }
    }

    /** Turns the repository's lists into rows of this mode. */
    suspend fun handleRepoStateSuspend(state: StrangerMessageState) {
        // Conversations are selected for listMode before any lookup, so members and profiles are
        // fetched only for conversations of this mode.
        val conversations = filterConversations(state, listMode)
        // coroutineScope waits for all three loads and cancels the others if one throws. Failed
        // profile and member lookups come back as empty or partial results rather than exceptions.
        val (drafts, groupMembers, profiles) = coroutineScope {
            val drafts = async { ConversationListLoader()(this) }
            // Besides returning member ids, this load adds the group members' profiles to
            // userInfoCache itself.
            val groupMembers = async { NonStrangerMemberLoader(this@ConversationListViewModel, conversations).load() }
            val profiles = async { KeyedConversationLoader(this@ConversationListViewModel, conversations).load() }
            Triple(drafts.await(), groupMembers.await(), profiles.await())
        }
        // The caches must be filled before mapping, because toItem reads groupMemberIds and
        // userInfoCache rather than these local results.
        groupMemberIds.putAll(groupMembers)
        loadedGroupIds.addAll(groupMembers.keys)
        userInfoCache.putAll(profiles)
        val items = conversations.map { toItem(it, drafts[it.conversationID]) }
        // unreadCount takes the stranger total in STRANGERS mode and the communication total in
        // every other mode.
        _uiState.value = _uiState.value.copy(
            items = items,
            hasLoaded = state.hasLoaded,
            unreadCount = if (listMode == ConversationListMode.STRANGERS) state.strangerUnreadCount else state.communicationUnreadCount
        )
    }

    private fun toItem(conversation: V2TIMConversation, draft: ConversationDraft?): ConversationItem.Conversation {
        val isGroup = conversation.type == V2TIMConversation.V2TIM_GROUP
        // Groups are addressed by groupID and one-to-one chats by userID; a null id becomes an
        // empty string.
        val targetId = (if (isGroup) conversation.groupID else conversation.userID).orEmpty()
        // The profile is looked up by userID whatever the conversation type; a null userID gives
        // no profile.
        val profile = conversation.userID?.let { userInfoCache[it] }
        val lastMessage = conversation.lastMessage
        // Any receive option other than 0 counts as muted.
        val isMuted = conversation.recvOpt != 0
        // The avatar uses the conversation faceUrl, else the profile one. The name uses showName,
        // else the nickname, else targetId, so a group with a blank showName and no profile shows
        // its group id. Seconds are scaled to milliseconds: 1700000000 becomes 1700000000000, and
        // a missing message gives 0. The failed flag needs isSelf as well as status 3.
        // showUnreadDot holds only for muted rows with unread messages, e.g. muted with 5 unread.
        return ConversationItem.Conversation(
            conversationId = conversation.conversationID,
            targetId = targetId,
            type = if (isGroup) ConversationType.GROUP else ConversationType.C2C,
            avatarRes = R.drawable.ic_avatar_placeholder,
            avatarUrl = conversation.faceUrl.orEmpty().ifBlank { profile?.faceUrl.orEmpty() },
            groupAvatarUrls = groupMemberIds[targetId].orEmpty().take(9),
            name = conversation.showName.orEmpty().ifBlank { profile?.nickName.orEmpty().ifBlank { targetId } },
            message = lastMessage?.messageSummary.orEmpty(),
            isLastMessageSendFailed = lastMessage?.isSelf == true && lastMessage.status == 3,
            draftText = draft?.text?.takeIf { it.isNotBlank() },
            timestamp = (lastMessage?.timestamp ?: 0L) * 1000,
            orderKey = conversation.orderKey,
            isPinned = conversation.isPinned,
            unreadCount = conversation.unreadCount,
            isMuted = isMuted,
            showUnreadDot = isMuted && conversation.unreadCount > 0,
            mentionReminder = GroupMentionReminder.fromTypes(conversation.groupAtInfoList.orEmpty().map { it.atType })
        )
    }

    /** Member ids of the groups not loaded yet, for their grid avatars (and the members' profiles). */
    suspend fun loadGroupAvatarsSuspend(
        conversations: List<V2TIMConversation>,
        excluded: Set<String>
    ): Map<String, List<String>> = coroutineScope {
        // Group ids in excluded (the caller's loadedGroupIds snapshot) are skipped.
        val groupIds = GroupIdsCollector(conversations, excluded).collect()
        val members = ChunkedMemberLoader(groupIds).load(this).mapValues { it.value.take(9) }
        // Only uncached members are requested, each once even if it is in several groups; for
        // example, with members [a,b] and [b,c] and a already cached, the request is [b,c].
        val memberProfiles = loadProfiles(members.values.flatten().filterNot(userInfoCache::containsKey).distinct())
        userInfoCache.putAll(memberProfiles)
        members
    }

    /** Profiles of the one-to-one peers not cached yet. */
    suspend fun loadUserInfoSuspend(
        conversations: List<V2TIMConversation>,
        excluded: Set<String>
    ): Map<String, V2TIMUserFullInfo> = loadProfiles(C2cUserIdsCollector(conversations, excluded).collect())

    private suspend fun loadProfiles(userIds: List<String>): Map<String, V2TIMUserFullInfo> {
        // An empty list returns before any SDK call.
        if (userIds.isEmpty()) return emptyMap()
        // The SDK callback is bridged to a suspend call, and both paths resume with a map, so
        // callers see missing entries rather than errors.
        return suspendCancellableCoroutine { continuation ->
            V2TIMManager.getInstance().getUsersInfo(userIds, object : V2TIMValueCallback<List<V2TIMUserFullInfo>> {
                override fun onSuccess(result: List<V2TIMUserFullInfo>?) {
                    // isActive prevents resuming a continuation that was cancelled meanwhile;
                    // results are keyed by userID, and a repeated id keeps the last entry.
                    if (continuation.isActive) continuation.resume(result.orEmpty().associateBy { it.userID })
                }

                override fun onError(code: Int, desc: String?) {
                    CrashLogger.error("ConversationList", "Load user profiles failed: $code $desc", null)
                    // On failure none of the requested users enter a cache, so they are requested
                    // again on a later rebuild.
                    if (continuation.isActive) continuation.resume(emptyMap())
                }
            })
        }
    }

    /**
     * Pairs a conversation's non-blank userID with the id that pickOtherUserId returns for its
     * show name; returns null when either is missing.
     */
    object ConversationNamePairMapper : (V2TIMConversation) -> Pair<String, String>? {
        override fun invoke(conversation: V2TIMConversation): Pair<String, String>? {
            val userId = conversation.userID?.takeIf { it.isNotBlank() } ?: return null
            val otherUserId = pickOtherUserId(conversation.showName.orEmpty(), userId) ?: return null
            return userId to otherUserId
        }
    }

    /**
     * Yields the peer ids of one-to-one conversations that are non-blank and not in excluded,
     * deduplicated in first-seen order.
     */
    class C2cUserIdsCollector(
        private val conversations: Collection<V2TIMConversation>,
        private val excluded: Set<String>
    ) {
        suspend fun collect(): List<String> {
            return conversations
                .asSequence()
                .filter { it.type == V2TIMConversation.V2TIM_C2C }
                .mapNotNull { it.userID?.takeIf(String::isNotBlank) }
                .filterNot { excluded.contains(it) }
                .distinct()
                .toList()
        }
    }

    /**
     * Yields the group ids of group conversations that are non-blank and not in excluded,
     * deduplicated in first-seen order.
     */
    class GroupIdsCollector(
        private val conversations: Collection<V2TIMConversation>,
        private val excluded: Set<String>
    ) {
        suspend fun collect(): List<String> {
            return conversations
                .asSequence()
                .filter { it.type == V2TIMConversation.V2TIM_GROUP }
                .mapNotNull { it.groupID?.takeIf(String::isNotBlank) }
                .filterNot { excluded.contains(it) }
                .distinct()
                .toList()
        }
    }

    /**
     * The ids given here are group ids from GroupIdsCollector; each one maps to the member ids
     * from GroupRepository.getMemberIds.
     */
    class ChunkedMemberLoader(private val userIds: List<String>) {
        suspend fun load(scope: CoroutineScope): Map<String, List<String>> {
            // Ten ids run as batches of 4, 4 and 2; each batch is awaited before the next starts,
            // so no more than four lookups are in flight at once.
            return buildList {
                // Lookups run concurrently in batches of four; failed lookups are skipped.
                userIds.chunked(4).forEach { chunk ->
                    val roundResults = chunk.map { userId ->
                        scope.async {
                            try {
                                val memberIds = GroupRepository.getMemberIds(userId)
                                userId to memberIds
                            } catch (error: CancellationException) {
                                // Cancellation is rethrown so it stops the batch instead of being
                                // logged as a lookup failure; on the JVM, kotlinx's
                                // CancellationException is this same class.
                                throw error
                            } catch (error: Exception) {
                                CrashLogger.error(
                                    "GroupAvatar",
                                    "stage: member_lookup_failed, fallback: default_avatar",
                                    error
                                )
                                // A null result is dropped below, so the group gets no entry and
                                // is not added to loadedGroupIds.
                                null
                            }
                        }
                    }.awaitAll()
                    addAll(roundResults.filterNotNull())
                }
            }.toMap()
        }
    }

    class NonStrangerMemberLoader(
        private val viewModel: ConversationListViewModel,
        private val conversations: List<V2TIMConversation>
    ) {
        suspend fun load(): Map<String, List<String>> {
            // Stranger lists make no member lookups; every other mode loads members only for
            // groups missing from a snapshot of loadedGroupIds.
            return when (viewModel.listMode) {
                ConversationListMode.STRANGERS -> emptyMap()
                else -> viewModel.loadGroupAvatarsSuspend(conversations, viewModel.loadedGroupIds.toSet())
            }
        }
    }

    class KeyedConversationLoader(
        private val viewModel: ConversationListViewModel,
        private val conversations: List<V2TIMConversation>
    ) {
        suspend fun load(): Map<String, V2TIMUserFullInfo> {
            // A snapshot of the cached user ids is taken here, so users resolved on earlier
            // rebuilds are not requested again.
            return viewModel.loadUserInfoSuspend(conversations, viewModel.userInfoCache.keys.toSet())
        }
    }
}
