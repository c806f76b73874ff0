/*
 * Immutable reference to one message: id, sender, preview and type.
 */
package app.model

data class ConversationMessageReference(
    val messageId: String,
    val senderName: String,
    val preview: String,
    val type: FeedUiState
)
