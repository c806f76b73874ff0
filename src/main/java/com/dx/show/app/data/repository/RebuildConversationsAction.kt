/*
 * Replaces the repository's two conversation maps with a fresh split of the candidate list and
 * then publishes the new state. Both maps are cleared first, so conversations missing from the
 * candidates disappear. While teen mode is on, non-friend conversations are left out of both maps.
 */
package com.dx.show.app.data.repository

import com.dx.show.app.core.teenmode.TeenModeManager
import com.tencent.imsdk.v2.V2TIMConversation

class RebuildConversationsAction(
    private val candidates: List<V2TIMConversation>,
    private val friendUserIds: Set<String>
) : () -> Unit {
    override fun invoke() {
        ConversationRepository.communicationConversationMap.clear()
        ConversationRepository.strangerConversationMap.clear()
        // Friends go to the communication list; others go to the stranger list unless teen mode is on.
        candidates.forEach { conversation ->
            val isFriend = conversation.isFriendConversation(friendUserIds)
            if (isFriend) {
                ConversationRepository.addCommunicationConversation(conversation)
            } else if (!TeenModeManager.isEnabled()) {
                ConversationRepository.addStrangerConversation(conversation)
            }
        }
        // Marks the state as loaded, stores the friend set and raises refreshVersion by one from
        // the current state. For example, 7 becomes 8, so each rebuild yields a new version value.
        ConversationRepository.applyConversationState(hasLoaded = true, friendUserIds = friendUserIds, refreshVersion = ConversationRepository.stateFlow.value.refreshVersion + 1)
    }
}
