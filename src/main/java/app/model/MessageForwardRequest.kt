/*
 * Bundles chat messages with a forward mode, an optional title and abstract lines.
 */
package app.model

data class MessageForwardRequest(
    val mode: ForwardMode,
    val messages: List<ChatMessage>,
    val title: String = "",
    val abstractList: List<String> = emptyList()
)
