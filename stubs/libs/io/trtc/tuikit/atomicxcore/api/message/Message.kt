// Stand-in for AtomicXCore's (TUIKit) message API types (outside SDK over the IM SDK, not served).
package io.trtc.tuikit.atomicxcore.api.message

import android.os.Parcelable
import io.trtc.tuikit.atomicxcore.api.group.GroupMember
import io.trtc.tuikit.atomicxcore.api.login.UserProfile
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.parcelize.Parcelize

@Parcelize
data class OfflinePushInfo(var title: String? = null, var description: String? = null) : Parcelable

data class MessageInfo(val msgID: String = "", val sender: String = "", val text: String? = null, val timestamp: Long = 0)

enum class MessageFetchDirection(val value: Int) { OLDER(0), NEWER(1), BOTH(2) }

sealed class MessageEvent {
    data class FetchMessages(val messageList: List<MessageInfo>, val direction: MessageFetchDirection) : MessageEvent()
    data class FetchMoreMessages(val messageList: List<MessageInfo>) : MessageEvent()
    data class SendMessage(val message: MessageInfo) : MessageEvent()
    data class RecvMessage(val message: MessageInfo) : MessageEvent()
    data class DeleteMessages(val messageList: List<MessageInfo>) : MessageEvent()
}

class MessageListStore(val conversationID: String) {
    val messageListState = MessageListState(MutableStateFlow(emptyList()), MutableStateFlow(false), MutableStateFlow(false))
    /**
     * Nothing is ever emitted on this flow in the stub, whereas the real store sends fetch, send,
     * receive and delete events through it.
     */
    val messageEventFlow: Flow<MessageEvent> = MutableSharedFlow()
}

class MessageActionStore(val conversationID: String) {
    val messageActionState = MessageActionState(
        MutableStateFlow(emptyList<GroupMember>()), MutableStateFlow(false),
        MutableStateFlow(emptyList<GroupMember>()), MutableStateFlow(false),
        MutableStateFlow(emptyList<UserProfile>()), MutableStateFlow(false),
    )
}
