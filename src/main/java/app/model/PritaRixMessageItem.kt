/*
 * One chat message with its role and text; displayedContent defaults to content, thinking and
 * reasoning text to empty.
 */
package app.model

data class PritaRixMessageItem(
    val messageId: String,
    val role: MessageRole,
    val content: String,
    val displayedContent: String = content,
    val thinkingText: String = "",
    val reasoningContent: String = "",
    val isStreaming: Boolean = false,
    val isError: Boolean = false,
)
