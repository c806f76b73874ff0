/*
 * Defines the interface for sending messages into one conversation, whose ID is fixed at
 * construction; create returns a FeedUiState bound to that ID.
 */
package io.trtc.tuikit.atomicxcore.api.message

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.impl.message.FeedUiState

abstract class MessageInputStore(open val conversationID: String) {

    /**
     * Completion is optional, so callers may send without observing the result.
     */
    abstract fun sendMessage(
        message: MessageInfo,
        completion: CompletionHandler? = null
    )

    companion object {
        @JvmStatic
        fun create(conversationID: String): MessageInputStore =
            FeedUiState(conversationID)
    }
}
