/*
 * Keeps every conversation the IM SDK reports in conversations and sorts the listed ones into
 * communicationConversationMap and strangerConversationMap, publishing both as a sorted
 * StrangerMessageState on stateFlow. Changes come from the SDK's conversation listener and from
 * MessageRepository's ConversationListener, both registered in init when the object is first used.
 * Suspending loads refill conversations and call rebuild, which checks which C2C peers are
 * friends. Event handlers edit the two maps directly and call applyConversationState, which bumps
 * refreshVersion on each of those publishes. The three maps persist between calls until reset
 * clears them.
 */
package com.dx.show.app.data.repository

import app.logging.CrashLogger
import app.model.ConversationType
import com.dx.show.app.core.teenmode.TeenModeManager
import com.tencent.imsdk.v2.V2TIMConversation
import com.tencent.imsdk.v2.V2TIMConversationListener
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The conversation lists: conversations with friends and groups ("communication") and those with
 * strangers, split by friendship, with their unread counts. Kept up to date from the IM SDK.
 */
object ConversationRepository {

    /**
     * Only applyConversationState and reset write this flow; strangerStateFlow is the read-only
     * view of the same flow.
     */
    val stateFlow = MutableStateFlow(StrangerMessageState())
    val strangerStateFlow: StateFlow<StrangerMessageState> = stateFlow.asStateFlow()

    /**
     * Both maps are keyed by conversationID, and after updateConversations a conversation sits in
     * at most one of them, because it is removed from both before it is re-added.
     */
    val communicationConversationMap = LinkedHashMap<String, V2TIMConversation>()
    val strangerConversationMap = LinkedHashMap<String, V2TIMConversation>()

    /** Every known conversation by id, listed or not, as the SDK last reported it. */
    private val conversations = LinkedHashMap<String, V2TIMConversation>()

    /**
     * The SDK hands nullable lists; orEmpty turns null into an empty list, which
     * updateConversations ignores and removeConversations still publishes.
     */
    private val conversationListener = object : V2TIMConversationListener() {
        override fun onNewConversation(conversationList: MutableList<V2TIMConversation>?) =
            updateConversations(conversationList.orEmpty())

        override fun onConversationChanged(conversationList: MutableList<V2TIMConversation>?) =
            updateConversations(conversationList.orEmpty())

        override fun onConversationDeleted(conversationIDList: MutableList<String>?) =
            removeConversations(conversationIDList.orEmpty())
    }

    /**
     * Runs once, on first access to this object; assigning MessageRepository.conversationListener
     * replaces any earlier listener, so MessageRepository reports its changes here.
     */
    init {
        V2TIMManager.getConversationManager().addConversationListener(conversationListener)
        MessageRepository.conversationListener = object : MessageRepository.ConversationListener {
            override fun onConversationsChanged(conversations: List<V2TIMConversation>) = updateConversations(conversations)
            override fun onConversationsRemoved(conversationIds: List<String>) = removeConversations(conversationIds)
            override fun onFriendsRemoved(userIds: List<String>) = removeFriends(userIds.toSet())
        }
    }

    fun addCommunicationConversation(conversation: V2TIMConversation) {
        communicationConversationMap[conversation.conversationID] = conversation
    }

    fun addStrangerConversation(conversation: V2TIMConversation) {
        strangerConversationMap[conversation.conversationID] = conversation
    }

    /** Publishes the two maps as sorted lists (pinned first, then newest) with their unread counts. */
    fun applyConversationState(hasLoaded: Boolean, friendUserIds: Set<String>, refreshVersion: Long) {
        // Descending on a Boolean puts pinned (true) first; within each group the larger orderKey
        // comes first.
        val order = compareByDescending<V2TIMConversation> { it.isPinned }.thenByDescending { it.orderKey }
        val communication = communicationConversationMap.values.sortedWith(order)
        val strangers = strangerConversationMap.values.sortedWith(order)
        // Communication unread counts only conversations whose recvOpt is 0, e.g. unread 3 at
        // recvOpt 0 and 5 at recvOpt 2 give 3, while stranger unread counts both and gives 8.
        stateFlow.value = StrangerMessageState(
            communicationConversations = communication,
            strangerConversations = strangers,
            communicationUnreadCount = communication.sumOf { if (it.recvOpt == 0) it.unreadCount else 0 },
            strangerUnreadCount = strangers.sumOf { it.unreadCount },
            friendUserIds = friendUserIds,
            hasLoaded = hasLoaded,
            refreshVersion = refreshVersion
        )
    }

    /** Splits the known conversations again, after checking which peers are friends. */
    private suspend fun rebuild() {
        // Hidden conversations stay in conversations but are not passed on; only the user ids of
        // C2C candidates are checked for friendship before RebuildConversationsAction gets the
        // candidates.
        val candidates = conversations.values.filterNot(MessageRepository::isHiddenConversation)
        val peers = candidates.filter(IsC2cConversation).mapNotNull { it.userID }
        val friendUserIds = filterFriendUserIds(peers)
        RebuildConversationsAction(candidates, friendUserIds).invoke()
    }

    suspend fun loadAllConversations() {
        // Cleared first so that conversations deleted since the last load do not linger.
        conversations.clear()
        MessageRepository.loadAllConversations().forEach { conversations[it.conversationID] = it }
        rebuild()
    }

    suspend fun loadFirstPage() {
        // Merges the first 100 conversations from sequence 0 without clearing, so known entries
        // beyond that page stay.
        MessageRepository.loadConversationPage(0L, 100).conversations.forEach { conversations[it.conversationID] = it }
        rebuild()
    }

    /** The current lists, loading them first when nothing has been loaded yet. */
    suspend fun fetchConversationState(): StrangerMessageState {
        // Loads only while hasLoaded is false; after that it returns the current state without
        // asking the SDK.
        if (!stateFlow.value.hasLoaded) loadAllConversations()
        return stateFlow.value
    }

    suspend fun refreshConversation(conversationType: ConversationType, targetId: String) {
        val conversation = MessageRepository.getConversation(conversationType, targetId)
        // A conversation is kept when it has a last message or is pinned; otherwise, including
        // when the SDK returns null, its id is rebuilt from type and target so the entry can still
        // be removed.
        if (conversation?.lastMessage != null || conversation?.isPinned == true) {
            conversations[conversation.conversationID] = conversation
        } else {
            conversations.remove(MessageRepository.resolveConversationId(conversationType, targetId))
        }
        rebuild()
    }

    suspend fun deleteConversation(conversationType: ConversationType, targetId: String) {
        val conversationId = MessageRepository.resolveConversationId(conversationType, targetId)
        MessageRepository.removeConversation(targetId, deleteConversation = true)
        // The local entry is dropped only after MessageRepository.removeConversation returns; if
        // that throws, the entry and the lists stay as they were.
        conversations.remove(conversationId)
        rebuild()
    }

    /** Friendship of these peers changed: the lists are split again. */
    suspend fun refreshUserIds(userIds: Collection<String>) {
        // An empty collection skips the rebuild.
        if (userIds.isEmpty()) return
        rebuild()
    }

    fun logRefreshError(error: Throwable) {
        CrashLogger.error("ConversationRepository", "Refresh conversations failed", error)
    }

    /**
     * A null message becomes an empty batch, which publishes nothing.
     */
    fun handleMessageEvent(message: V2TIMMessage?) = handleMessageBatch(listOfNotNull(message))

    /** New messages move their conversations; the SDK reports the changed conversations itself. */
    fun handleMessageBatch(messages: List<V2TIMMessage>) {
        // The maps are left as they are; the same lists are republished with refreshVersion one
        // higher, e.g. 7 becomes 8.
        if (messages.isNotEmpty()) applyConversationState(stateFlow.value.hasLoaded, stateFlow.value.friendUserIds, stateFlow.value.refreshVersion + 1)
    }

    /** Changed conversations replace their entries in whichever list holds them. */
    fun updateConversations(changed: List<V2TIMConversation>) {
        // An empty list publishes nothing.
        if (changed.isEmpty()) return
        val friendUserIds = stateFlow.value.friendUserIds
        changed.forEach { conversation ->
            conversations[conversation.conversationID] = conversation
            // Removing from both maps first lets a conversation move between the lists, or leave
            // them once it has become hidden.
            communicationConversationMap.remove(conversation.conversationID)
            strangerConversationMap.remove(conversation.conversationID)
            if (MessageRepository.isHiddenConversation(conversation)) return@forEach
            if (conversation.isFriendConversation(friendUserIds)) {
                addCommunicationConversation(conversation)
            } else if (!TeenModeManager.isEnabled()) {
                addStrangerConversation(conversation)
            }
        }
        applyConversationState(stateFlow.value.hasLoaded, friendUserIds, stateFlow.value.refreshVersion + 1)
    }

    /** Former friends' conversations are listed again by the friendship that remains. */
    private fun removeFriends(userIds: Set<String>) {
        // The reduced friend set is published before updateConversations runs, because
        // updateConversations reads friendUserIds from stateFlow; the moved conversations are then
        // sorted against the set without these users.
        val friendUserIds = stateFlow.value.friendUserIds - userIds
        val moved = communicationConversationMap.values.filter { it.userID in userIds }
        moved.forEach { communicationConversationMap.remove(it.conversationID) }
        applyConversationState(stateFlow.value.hasLoaded, friendUserIds, stateFlow.value.refreshVersion + 1)
        updateConversations(moved)
    }

    /** The account's session ended: its lists are dropped, and the next account's are loaded afresh. */
    fun reset() {
        // Clears the known conversations and both lists, then puts back StrangerMessageState()'s
        // defaults; nothing is reloaded here.
        conversations.clear()
        communicationConversationMap.clear()
        strangerConversationMap.clear()
        stateFlow.value = StrangerMessageState()
    }

    fun removeConversations(conversationIds: List<String>) {
        // Ids that are not present are skipped, and the state is republished even for an empty
        // list.
        conversationIds.forEach {
            conversations.remove(it)
            communicationConversationMap.remove(it)
            strangerConversationMap.remove(it)
        }
        applyConversationState(stateFlow.value.hasLoaded, stateFlow.value.friendUserIds, stateFlow.value.refreshVersion + 1)
    }
}
