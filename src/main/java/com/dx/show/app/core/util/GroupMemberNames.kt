/*
 * Keeps a map from sender id to display name for one group, updated as the sender set or their
 * profiles change. A new sender set cancels the previous inner flow through transformLatest. Each
 * profile-change emission reloads names, and mapLatest drops a load still in flight. The final
 * distinctUntilChanged suppresses repeated equal maps.
 */
package com.dx.show.app.core.util

import com.dx.show.app.data.repository.GroupRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.transformLatest
import app.logging.CrashLogger

class GroupMemberNames(
    private val loadNames: suspend (String, List<String>) -> Map<String, String> =
        GroupRepository::getMemberDisplayNames,
    private val profileChanges: (Set<String>) -> Flow<Unit> = ::observeFriends,
) {
    fun observeMemberNames(
        groupId: String,
        senderIds: Flow<Set<String>>,
    ): Flow<Map<String, String>> {
        return senderIds
            .distinctUntilChanged()
            .transformLatest { orderedSenders ->
                emitAll(
                    if (orderedSenders.isEmpty()) {
                        // An empty sender set emits an empty map without loading names or
                        // observing profiles.
                        flowOf(emptyMap<String, String>())
                    } else {
                        // Names are reloaded whenever a sender's profile changes.
                        profileChanges(orderedSenders)
                            .mapLatest {
                                try {
                                    loadNames(groupId, orderedSenders.toList())
                                } catch (error: CancellationException) {
                                    // Cancellation from transformLatest or mapLatest is rethrown
                                    // so it is not logged as a failed load.
                                    throw error
                                } catch (error: Exception) {
                                    CrashLogger.error(
                                        "GroupMemberDisplayName",
                                        "Load message sender names failed",
                                        error,
                                    )
                                    // A failed load becomes null and is filtered out, so
                                    // collectors keep the last emitted map.
                                    null
                                }
                            }
                            .filterNotNull()
                    },
                )
            }
            .distinctUntilChanged()
    }
}
