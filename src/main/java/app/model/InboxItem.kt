package app.model

/**
 * 消息列表项。
 */
sealed interface InboxItem {
    /** 通知项。 */
    data class NotificationItem(
        val id: String,
        val timestamp: Long,
        val content: String,
        val entity: ChatMessage
    ) : InboxItem

    /** 消息项。 */
    data class MessageItem(
        val entity: ChatMessage
    ) : InboxItem

    /** 时间分段标识项。 */
    data class TimeTagItem(
        val timestamp: Long
    ) : InboxItem
}
