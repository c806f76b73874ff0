/*
 * Describes the events of a streamed chat reply, each tied to a messageId: reasoning updates, text
 * deltas, a finish, or a failure.
 */
package com.dx.show.app.viewmodel

sealed class ChatStreamEvent {
    data class ReasoningUpdated(
        val messageId: String,
        val startOffset: Int,
        val content: String
    ) : ChatStreamEvent()

    data class Delta(
        val messageId: String,
        val content: String
    ) : ChatStreamEvent()

    /**
     * fullText carries the whole reply text, unlike a Delta, which holds only one piece.
     */
    data class Finished(
        val messageId: String,
        val fullText: String
    ) : ChatStreamEvent()

    data class Failed(
        val messageId: String,
        val message: String
    ) : ChatStreamEvent()
}
