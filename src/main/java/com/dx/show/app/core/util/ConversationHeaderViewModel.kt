/*
 * Produces a live header state for one chat, either one-to-one or group, giving its title, mute
 * flag, member count and peer profile. observeState combines a conversation stream with a profile
 * stream, and recomputes the state whenever either one emits. The conversation stream gets one
 * direct load when it subscribes, then follows the shared conversation events. The profile stream
 * reloads on every change signal. Every load goes through loadSafely, so a failure is logged and
 * gives null instead of ending the flow.
 */
package com.dx.show.app.core.util

import com.dx.show.app.data.repository.ConversationSettingStore
import com.dx.show.app.data.repository.FriendRepository
import com.dx.show.app.data.repository.GroupRepository
import com.dx.show.app.data.repository.ImFriendDisplayProfile
import com.dx.show.app.data.repository.MessageRepository
import com.dx.show.app.data.repository.MessageRepository.MessageEvent
import app.model.ConversationType
import com.tencent.imsdk.v2.V2TIMConversation
import com.tencent.imsdk.v2.V2TIMGroupInfo
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.onSubscription
import app.logging.CrashLogger

/**
 * Each data source is an injectable function that defaults to a repository singleton, so the flows
 * can be driven by other sources.
 */
class ConversationHeaderViewModel(
    private val loadConversation: suspend (ConversationType, String) -> V2TIMConversation? =
        MessageRepository::getConversation,
    private val loadPeer: suspend (String) -> ImFriendDisplayProfile? = { userId ->
        FriendRepository.fetchProfiles(listOf(userId))[userId]?.let { profile ->
            if (FriendRepository.isFriend(userId, forceRefresh = true)) {
                profile
            } else {
                // A remark is kept only while isFriend, with forceRefresh set, reports a
                // friendship. Otherwise the remark is cleared and the default name is used.
                profile.copy(friendRemark = "", displayName = profile.defaultDisplayName)
            }
        }
    },
    private val loadGroup: suspend (String) -> V2TIMGroupInfo? = GroupRepository::getGroupInfo,
    private val conversationEvents: SharedFlow<MessageEvent> = MessageRepository.conversationEvents(),
    private val friendChanges: (String) -> Flow<Unit> = ::friendProfileChanges,
    private val groupChanges: (String) -> Flow<Unit> = { groupProfileChanges(it) },
    private val cachedMuted: (ConversationType, String) -> Boolean = { type, id ->
        ConversationSettingStore.getPreference(type, id).doNotDisturb
    },
) {

    data class State(
        val memberCount: Int?,
        val isMuted: Boolean,
        val title: String? = null,
        val peerProfile: ImFriendDisplayProfile? = null,
    )

    fun observeState(type: ConversationType, targetId: String): Flow<State> {
        val conversation = observeConversation(type, targetId)
        /**
         * distinctUntilChanged drops repeats, since State is a data class compared by value.
         */
        return when (type) {
            // isMuted uses the live recvOpt once a conversation is known, and falls back to the
            // stored do-not-disturb preference before that.
            ConversationType.C2C -> combine(observePeerProfile(targetId), conversation) { profile, conv ->
                State(
                    memberCount = null,
                    isMuted = conv?.let { RecvOptMapper.isMuted(it.recvOpt) } ?: cachedMuted(type, targetId),
                    title = profile?.displayName,
                    peerProfile = profile,
                )

            }

            // The title falls back from remark to group name to showName, and becomes null if all
            // are blank. For example, a blank remark with groupName "Team" gives "Team".
            ConversationType.GROUP -> combine(observeGroupInfo(targetId), conversation) { groupInfo, conv ->
                State(
                    memberCount = groupInfo?.memberCount,
                    isMuted = conv?.let { RecvOptMapper.isMuted(it.recvOpt) } ?: cachedMuted(type, targetId),
                    title = CustomDataParser.getGroupRemark(conv?.customData)
                        .ifBlank { groupInfo?.groupName.orEmpty() }
                        .ifBlank { conv?.showName.orEmpty() }
                        .takeIf { it.isNotBlank() },
                )
            }
        }.distinctUntilChanged()
    }

    private fun observeConversation(
        type: ConversationType,
        targetId: String,
    ): Flow<V2TIMConversation?> {
        // The load runs inside onSubscription, after the shared flow is subscribed, so events
        // emitted during the load still reach this collector. The loaded conversation is wrapped
        // as an event and goes only to this subscriber.
        val events = conversationEvents.onSubscription {
            loadSafely("conversation settings") { loadConversation(type, targetId) }?.let { conversation ->
                emit(MessageEvent.MessageEventSingle(listOf(conversation)))
            }
        }

        return flow {
            // The leading null lets combine emit before any conversation arrives.
            emit(null)
            // Groups match on groupID and other chats on userID. Events without a matching
            // conversation are dropped.
            events.filterIsInstance<MessageEvent.MessageEventSingle>()
                .mapNotNull { event ->
                    event.conversations.firstOrNull { conversation ->
                        (if (type == ConversationType.GROUP) conversation.groupID else conversation.userID) == targetId
                    }
                }
                .collect { emit(it) }
        }
    }

    // mapLatest cancels a load that is still running when a newer change arrives. filterNotNull
    // discards failed loads, so the last good value stays.
    private fun observeGroupInfo(groupId: String): Flow<V2TIMGroupInfo?> =
        groupChanges(groupId)
            .mapLatest { loadSafely("group profile") { loadGroup(groupId) } }
            .filterNotNull()
            .onStart<V2TIMGroupInfo?> { emit(null) }

    // This follows the same pattern as observeGroupInfo: the leading null unblocks combine, and a
    // null load leaves the previous profile in place.
    private fun observePeerProfile(userId: String): Flow<ImFriendDisplayProfile?> =
        friendChanges(userId)
            .mapLatest { loadSafely("peer profile") { loadPeer(userId) } }
            .filterNotNull()
            .onStart<ImFriendDisplayProfile?> { emit(null) }

    private suspend fun <T> loadSafely(operation: String, load: suspend () -> T?): T? {
        return try {
            load()
        } catch (e: CancellationException) {
            // Cancellation is rethrown so mapLatest and collector cancellation still stop the
            // coroutine instead of being logged as a failure.
            throw e
        } catch (e: Exception) {
            CrashLogger.error("ConversationHeader", "Load $operation failed", e)
            null
        }
    }
}
