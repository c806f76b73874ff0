// Stand-in for AtomicXCore's (TUIKit) conversation API types (outside SDK over the IM SDK, not served):
// the list and group stores hold their state; the hybrid bridge observes it.
package io.trtc.tuikit.atomicxcore.api.conversation

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

enum class ReceiveMessageOpt(val value: Int) { RECEIVE(0), NOT_RECEIVE(1), NOT_NOTIFY(2) }

data class ConversationInfo(val conversationID: String, val title: String? = null, val unreadCount: Int = 0)

data class ConversationListState(
    val conversationList: StateFlow<List<ConversationInfo>>,
    val hasMoreConversation: StateFlow<Boolean>,
    val totalUnreadCount: StateFlow<Int>,
)

class ConversationListStore {
    val conversationListState = ConversationListState(MutableStateFlow(emptyList()), MutableStateFlow(false), MutableStateFlow(0))
}

data class ConversationGroupState(val groupList: StateFlow<List<String>>)

class ConversationGroupStore {
    val conversationGroupState = ConversationGroupState(MutableStateFlow(emptyList()))
}
