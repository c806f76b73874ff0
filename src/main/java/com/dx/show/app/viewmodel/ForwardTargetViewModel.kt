/*
 * Builds the list of chats a message can be forwarded to, drawn from recent conversations, friends
 * or joined groups, and tracks which of them the user has picked. loadTargets fetches one source,
 * caches it in targetsBySource, then calls refreshUiState, which rebuilds UiState from that cache,
 * the selection, the keyword and the fetched group member ids. Selection lives in selectedTargets
 * keyed by target key, so it survives source switches and keyword changes. Group member ids arrive
 * after the list is first shown, and each arrival triggers another refresh.
 */
package com.dx.show.app.viewmodel

import androidx.lifecycle.viewModelScope
import com.dx.show.app.core.util.resolveDisplayName
import com.dx.show.app.core.util.filterTargets
import com.dx.show.app.core.util.CustomDataParser
import com.dx.show.app.core.util.IndexLetterUtil
import com.dx.show.app.core.util.ShowNameFormatter
import com.dx.show.app.data.repository.ConversationRepository
import com.dx.show.app.data.repository.FriendRepository
import com.dx.show.app.data.repository.GroupRepository
import com.dx.show.app.data.repository.MessageRepository
import com.dx.show.app.model.MessageForwardTarget
import com.dx.show.core.base.vm.BaseViewModel
import com.tencent.imsdk.v2.V2TIMConversation
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import app.logging.CrashLogger
import app.model.ConversationType
import app.model.ForwardListItem
import app.model.ForwardSource

/**
 * computationDispatcher is used only by buildTargets, for the friend sorting and keyword
 * expansion.
 */
class ForwardTargetViewModel(
    private val computationDispatcher: CoroutineDispatcher = Dispatchers.Default
) : BaseViewModel() {
    /**
     * letters holds the letters of the SectionHeader entries in items, and selectedCount always
     * equals the size of selectedItems.
     */
    data class UiState(
        val source: ForwardSource = ForwardSource.RECENT,
        val items: List<ForwardListItem> = emptyList(),
        val selectedCount: Int = 0,
        val selectedItems: List<ForwardListItem.TargetItem> = emptyList(),
        val isSelectionExpanded: Boolean = false,
        val keyword: String = "",
        val letters: List<String> = emptyList(),
        val isLoading: Boolean = false,
        val loadFailed: Boolean = false
    )

    private val mutableUiState = MutableStateFlow(UiState())
    val uiState: StateFlow<UiState> = mutableUiState.asStateFlow()
    /**
     * A LinkedHashMap keeps the order in which targets were picked, and that order reaches both
     * selectedItems and getSelectedTargets; keying by target.key makes the same chat count once
     * even when picked from two sources.
     */
    private val selectedTargets = LinkedHashMap<String, ForwardListItem.TargetItem>()
    /**
     * A key being present means that source has been loaded, so switching back reuses it and only
     * force refetches.
     */
    private val targetsBySource = mutableMapOf<ForwardSource, List<ForwardListItem.TargetItem>>()
    /**
     * Member id lists per group id, shown as the group's avatar tiles; an entry is stored only on
     * success, so a failed group is retried by the next load.
     */
    private val groupMembers = mutableMapOf<String, List<String>>()
    private var loadJob: Job? = null
    /**
     * Raised on every load call; the finally block compares against it so only the newest load
     * touches isLoading.
     */
    private var loadToken = 0

    fun loadTargets(source: ForwardSource = mutableUiState.value.source, force: Boolean = false) {
        val previousSource = mutableUiState.value.source
        // Returns early only when the same source is already loading; a source switch or force
        // always restarts.
        if (source == previousSource && loadJob?.isActive == true && !force) return
        val token = ++loadToken
        // The previous job is cancelled so its cache write and refreshes stop at its next
        // suspension point.
        loadJob?.cancel()
        mutableUiState.value = mutableUiState.value.copy(
            source = source,
            keyword = if (source == previousSource) mutableUiState.value.keyword else "",
            isLoading = false,
            loadFailed = false
        )
        // Shows the cached items for the new source at once, or an empty list if it has never been
        // loaded.
        refreshUiState()
        val shouldLoad = force || !targetsBySource.containsKey(source)
        mutableUiState.value = mutableUiState.value.copy(isLoading = shouldLoad)
        loadJob = viewModelScope.launch {
            try {
                if (shouldLoad) {
                    val rawItems = when (source) {
                        ForwardSource.RECENT -> loadConversationTargets()
                        ForwardSource.FRIENDS -> loadFriendTargets()
                        ForwardSource.GROUPS -> loadGroupTargets()
                    }.distinctBy { it.target.key }
                    targetsBySource[source] = buildTargets(rawItems, source)
                }
                mutableUiState.value = mutableUiState.value.copy(isLoading = false)
                refreshUiState()
                // Runs after the list is visible, so missing member ids only delay the avatar
                // tiles, not the list.
                fetchGroupAvatars(source)
            } catch (throwable: CancellationException) {
                // Cancellation is rethrown so a superseded job ends instead of being logged and
                // flagged as a failed load.
                throw throwable
            } catch (throwable: Exception) {
                CrashLogger.error("Load message forwarding targets failed: $source", throwable)
                mutableUiState.value = mutableUiState.value.copy(loadFailed = true)
            } finally {
                // Only the latest load request may clear the loading flag
                if (token == loadToken) mutableUiState.value = mutableUiState.value.copy(isLoading = false)
            }
        }
    }

    fun setKeyword(keyword: String) {
        if (mutableUiState.value.keyword == keyword) return
        mutableUiState.value = mutableUiState.value.copy(keyword = keyword)
        refreshUiState()
    }

    fun toggleSelection(item: ForwardListItem.TargetItem) {
        val key = item.target.key
        // remove returns null when the key was absent, so one call either unselects or adds the
        // item at the end of the order.
        if (selectedTargets.remove(key) == null) selectedTargets[key] = item
        refreshUiState()
    }

    fun setSelectionExpanded(expanded: Boolean) {
        // Expansion is forced to false while nothing is selected.
        val normalized = expanded && selectedTargets.isNotEmpty()
        if (mutableUiState.value.isSelectionExpanded == normalized) return
        mutableUiState.value = mutableUiState.value.copy(isSelectionExpanded = normalized)
    }

    fun deselectKey(key: String) {
        if (selectedTargets.remove(key) != null) refreshUiState()
    }

    fun getSelectedTargets(): ArrayList<MessageForwardTarget> {
        // Returns a new list in selection order, so later toggles do not change what the caller
        // received.
        return ArrayList(selectedTargets.values.map { it.target })
    }

    /**
     * Merges normal and stranger conversations, drops duplicates by id and hidden ones, then sorts
     * pinned first and newer orderKey first.
     */
    private suspend fun loadConversationTargets(): List<ForwardListItem.TargetItem> {
        val state = ConversationRepository.fetchConversationState()
        val conversations = (state.communicationConversations + state.strangerConversations)
            .distinctBy { it.conversationID }
            .filter { !MessageRepository.isHiddenConversation(it) }
            .sortedWith(compareByDescending<V2TIMConversation> { it.isPinned }.thenByDescending { it.orderKey })
        val c2cIds = conversations.filter { it.type == V2TIMConversation.V2TIM_C2C }.mapNotNull {
            ShowNameFormatter.trimToNull(it.userID)
        }
        // A conversation with a null userID maps to the empty key, and duplicate keys keep the
        // last entry.
        val c2cNames = conversations.filter { it.type == V2TIMConversation.V2TIM_C2C }.associate {
            (it.userID ?: "") to (it.showName ?: "")
        }
        val c2cFaces = conversations.filter { it.type == V2TIMConversation.V2TIM_C2C }.associate {
            (it.userID ?: "") to (it.faceUrl ?: "")
        }
        val profileMap = FriendRepository.loadDisplayProfiles(c2cIds, c2cNames, c2cFaces)
        val groupIds = conversations.filter { it.type == V2TIMConversation.V2TIM_GROUP }.mapNotNull {
            ShowNameFormatter.trimToNull(it.groupID)
        }
        // If group info cannot be fetched, group names fall back to the conversation's showName
        // instead of failing the whole load.
        val groups = try {
            GroupRepository.fetchGroupsInfo(groupIds).associateBy { it.groupID }
        } catch (throwable: CancellationException) {
            throw throwable
        } catch (throwable: Exception) {
            CrashLogger.error("Load forwarding conversation group names failed", throwable)
            emptyMap()
        }
        // Conversations of other types, or with a blank user or group id, are left out.
        return conversations.mapNotNull { conversation ->
            val type = when (conversation.type) {
                V2TIMConversation.V2TIM_C2C -> ConversationType.C2C
                V2TIMConversation.V2TIM_GROUP -> ConversationType.GROUP
                else -> return@mapNotNull null
            }
            val targetId = if (type == ConversationType.C2C) conversation.userID else conversation.groupID
            if (targetId.isNullOrBlank()) return@mapNotNull null
            val profile = profileMap[targetId]
            val remark = if (type == ConversationType.GROUP) {
                CustomDataParser.getGroupRemark(conversation.customData)
            } else {
                profile?.friendRemark
            }
            val fallback = if (type == ConversationType.GROUP) {
                groups[targetId]?.groupName ?: conversation.showName
            } else {
                profile?.defaultDisplayName ?: conversation.showName
            }
            ForwardListItem.TargetItem(
                MessageForwardTarget(type, targetId, resolveDisplayName(targetId, remark, fallback)),
                avatarUrl = ShowNameFormatter.trimToNull(profile?.avatarUrl) ?: conversation.faceUrl.orEmpty(),
                groupAvatarUrls = listOfNotNull(ShowNameFormatter.trimToNull(conversation.faceUrl))
            )
        }
    }

    /**
     * Lists joined groups, newest lastMessageTime first, and reads each group's remark from its
     * conversation's customData.
     */
    private suspend fun loadGroupTargets(): List<ForwardListItem.TargetItem> {
        val conversations = ConversationRepository.fetchConversationState().communicationConversations
            .filter { it.type == V2TIMConversation.V2TIM_GROUP }
            .associateBy { it.groupID }
        return GroupRepository.fetchJoinedGroups()
            .sortedByDescending { it.lastMessageTime }
            .mapNotNull { group ->
                val id = ShowNameFormatter.trimToNull(group.groupID) ?: return@mapNotNull null
                // Groups not among the current conversations are looked up one by one; a failed
                // lookup only loses the remark.
                val conversation = conversations[id] ?: try {
                    MessageRepository.getConversation(ConversationType.GROUP, id)
                } catch (throwable: CancellationException) {
                    throw throwable
                } catch (throwable: Exception) {
                    CrashLogger.error("Load forwarding group remark failed", throwable)
                    null
                }
                val remark = CustomDataParser.getGroupRemark(conversation?.customData)
                ForwardListItem.TargetItem(
                    MessageForwardTarget(ConversationType.GROUP, id, resolveDisplayName(id, remark, group.groupName)),
                    groupAvatarUrls = listOfNotNull(ShowNameFormatter.trimToNull(group.faceUrl))
                )
            }
    }

    private suspend fun loadFriendTargets(): List<ForwardListItem.TargetItem> {
        val friends = FriendRepository.getVisibleFriends()
        val profiles = FriendRepository.mapFriendProfiles(friends)
        return friends.mapNotNull { friend ->
            val id = ShowNameFormatter.trimToNull(friend.userID) ?: return@mapNotNull null
            val profile = profiles[id]
            // A blank profile remark falls back to the raw friend remark, and a blank profile name
            // falls back to the nickname.
            val remark = ShowNameFormatter.trimToNull(profile?.friendRemark) ?: friend.friendRemark
            val default = ShowNameFormatter.trimToNull(profile?.defaultDisplayName) ?: friend.userProfile?.nickName
            ForwardListItem.TargetItem(
                MessageForwardTarget(ConversationType.C2C, id, resolveDisplayName(id, remark, default)),
                avatarUrl = ShowNameFormatter.trimToNull(profile?.avatarUrl) ?: friend.userProfile?.faceUrl.orEmpty(),
                searchKeywords = listOfNotNull(remark, default)
            )
        }
    }

    private suspend fun buildTargets(
        targets: List<ForwardListItem.TargetItem>,
        source: ForwardSource
    ): List<ForwardListItem.TargetItem> = withContext(computationDispatcher) {
        // Recent and group lists keep their load order; only friends get index letters and
        // alphabetical sorting.
        if (source != ForwardSource.FRIENDS) return@withContext targets
        targets.map { item ->
            val keywords = listOf(item.target.name).plus(item.searchKeywords)
                .filter { it.isNotBlank() }
                .distinct()
            val sortKey = IndexLetterUtil.toSortKey(item.target.name)
            item.copy(
                letter = IndexLetterUtil.getIndexLetter(item.target.name),
                searchKeywords = (keywords + keywords.map { IndexLetterUtil.toSortKey(it) } +
                    keywords.map { IndexLetterUtil.toSortKey(it).replace(" ", "") }).distinct()
            ) to sortKey
        }.sortedWith { first, second ->
            // "#" section goes last, then by letter, then by sort key
            when {
                first.first.letter == second.first.letter && first.first.letter == "#" ->
                    first.second.compareTo(second.second)
                first.first.letter == second.first.letter -> first.second.compareTo(second.second)
                // Example: letters "#" and "B" give 1 when "#" comes first and -1 in the other
                // order, so the "#" section always ends the list.
                first.first.letter == "#" -> 1
                second.first.letter == "#" -> -1
                else -> first.first.letter.compareTo(second.first.letter)
            }
        }.map { it.first }
    }

    /**
     * Fetches member ids one group at a time and skips groups already fetched, refreshing after
     * each success so tiles appear progressively.
     */
    private suspend fun fetchGroupAvatars(source: ForwardSource) {
        (targetsBySource[source].orEmpty()).filter {
            it.target.type == ConversationType.GROUP &&
                !groupMembers.containsKey(it.target.targetId)
        }.forEach { item ->
            val groupId = item.target.targetId
            try {
                groupMembers[groupId] = GroupRepository.getMemberIds(groupId)
                refreshUiState()
            } catch (throwable: CancellationException) {
                throw throwable
            } catch (throwable: Exception) {
                CrashLogger.error("Load forwarding group avatar failed", throwable)
            }
        }
    }

    private fun refreshUiState() {
        val source = mutableUiState.value.source
        val sourceItems = (targetsBySource[source].orEmpty()).map { item ->
            if (selectedTargets.containsKey(item.target.key)) selectedTargets[item.target.key] = item
            item.copy(
                groupAvatarUrls = if (item.target.type == ConversationType.GROUP) {
                    // Member ids replace the group's own face URL once fetched; non-group items
                    // never show tiles.
                    groupMembers[item.target.targetId] ?: item.groupAvatarUrls
                } else emptyList(),
                selected = selectedTargets.containsKey(item.target.key)
            )
        }
        // The keyword filter runs after selection flags are set, so filtered rows still show
        // whether they are selected.
        val items = filterTargets(sourceItems, source, mutableUiState.value.keyword)
        val selected = selectedTargets.values.map { item ->
            item.copy(
                groupAvatarUrls = if (item.target.type == ConversationType.GROUP) {
                    groupMembers[item.target.targetId] ?: item.groupAvatarUrls
                } else emptyList(),
                selected = true
            )
        }
        // Collapses the expanded selection view once the last target is deselected.
        val isExpanded = mutableUiState.value.isSelectionExpanded && selectedTargets.isNotEmpty()
        mutableUiState.value = mutableUiState.value.copy(
            items = items,
            selectedCount = selectedTargets.size,
            selectedItems = selected,
            isSelectionExpanded = isExpanded,
            letters = items.filterIsInstance<ForwardListItem.SectionHeader>().map { it.letter }
        )
    }
}
