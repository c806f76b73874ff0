package app.model

/**
 * Who sent a chat message: the logged-in user or the other side.
 */
enum class ChatSender {
    SELF,
    OTHER
}
