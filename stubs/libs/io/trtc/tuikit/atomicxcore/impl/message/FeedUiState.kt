// Stand-in for AtomicXCore's (TUIKit) message input store (outside SDK over the IM SDK, not served):
// sending is refused.
package io.trtc.tuikit.atomicxcore.impl.message

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.message.MessageInfo
import io.trtc.tuikit.atomicxcore.api.message.MessageInputStore

internal class FeedUiState(override val conversationID: String) : MessageInputStore(conversationID) {
    override fun sendMessage(message: MessageInfo, completion: CompletionHandler?) {
        completion?.onFailure(-1, "message service not available")
    }
}
