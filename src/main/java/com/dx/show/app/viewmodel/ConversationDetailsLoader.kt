/*
 * Loads a group's info, member profiles and conversation concurrently for one target ID and
 * returns them together as a Triple.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.repository.GroupRepository
import com.tencent.imsdk.v2.V2TIMConversation
import com.tencent.imsdk.v2.V2TIMGroupInfo
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

class ConversationDetailsLoader(private val targetId: String) {
    /**
     * coroutineScope waits for all three children; if one throws, the others are cancelled and the
     * exception propagates to the caller.
     */
    suspend operator fun invoke(): Triple<V2TIMGroupInfo?, List<GroupRepository.GroupMemberProfile>, V2TIMConversation?> = coroutineScope {
        val groupDeferred = async { GroupInfoLoader(targetId)() }
        val membersDeferred = async { GroupMembersLoader(targetId)() }
        val conversationDeferred = async { GroupConversationLoader(targetId)() }
        Triple(groupDeferred.await(), membersDeferred.await(), conversationDeferred.await())
    }
}
