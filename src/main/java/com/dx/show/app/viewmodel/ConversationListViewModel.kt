package com.dx.show.app.viewmodel

import app.logging.CrashLogger
import com.dx.show.app.data.repository.GroupRepository
import com.tencent.imsdk.v2.V2TIMConversation
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

class ConversationListViewModel {
    object ConversationNamePairMapper : (V2TIMConversation) -> Pair<String, String>? {
        override fun invoke(conversation: V2TIMConversation): Pair<String, String>? {
            // Null or blank ids, and conversations with no other user id, map to null.
            val userId = conversation.userID?.takeIf { it.isNotBlank() } ?: return null
            val otherUserId = selectOtherUserId(conversation.showName.orEmpty(), userId) ?: return null
            return userId to otherUserId
        }
    }

    class C2cUserIdsCollector(
        private val conversations: Collection<V2TIMConversation>,
        private val excluded: Set<String>
    ) {
        suspend fun collect(): List<String> {
            // Keeps first-seen order; blank ids and excluded ids are dropped before duplicates are
            // removed.
            return conversations
                .asSequence()
                .filter { it.type == V2TIMConversation.V2TIM_C2C }
                .mapNotNull { it.userID?.takeIf(String::isNotBlank) }
                .filterNot { excluded.contains(it) }
                .distinct()
                .toList()
        }
    }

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

    class ChunkedMemberLoader(private val userIds: List<String>) {
        suspend fun load(scope: CoroutineScope): Map<String, List<String>> {
            // Each chunk is awaited before the next starts, so at most four lookups are in flight;
            // 10 ids run as rounds of 4, 4 and 2. If an id repeats, the later result wins in the
            // map.
            return buildList {
                // Lookups run concurrently in batches of four; failed lookups are skipped.
                userIds.chunked(4).forEach { chunk ->
                    val roundResults = chunk.map { userId ->
                        scope.async {
                            try {
                                val memberIds = GroupRepository.getMemberIds(userId)
                                userId to memberIds
                            } catch (error: CancellationException) {
                                // Cancellation is rethrown, not logged, so cancelling the scope
                                // stops every batch instead of turning each pending lookup into a
                                // skipped entry.
                                throw error
                            } catch (error: Exception) {
                                CrashLogger.error(
                                    "GroupAvatar",
                                    "stage: member_lookup_failed, fallback: default_avatar",
                                    error
                                )
                                // A null entry is dropped below, so a failed user has no key in
                                // the result.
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
            return when (viewModel.listMode) {
                // Strangers mode loads no group members.
                ConversationListMode.STRANGERS -> emptyMap()
                else -> viewModel.loadGroupAvatarsSuspend(conversations, viewModel.loadedGroupIds.toSet())
            }
        }
    }

    class KeyedConversationLoader(
        private val viewModel: ConversationListViewModel,
        private val conversations: List<V2TIMConversation>
    ) {
        suspend fun load(): Map<String, UserProfile2> {
            // The cache keys are copied into a set before the call.
            return viewModel.loadUserInfoSuspend(conversations, viewModel.userInfoCache.keys.toSet())
        }
    }
}
