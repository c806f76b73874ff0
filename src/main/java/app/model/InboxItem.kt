package app.model

/**
 * 消息列表项。
 */
sealed interface InboxItem {
    /** 通知项。 */
    data class Notification(
        val id: String,
        val timestamp: Long,
        val content: String,
        val entity: Entity2
    ) : InboxItem

    /** 消息项。 */
    data class Message(
        val entity: Entity2
    ) : InboxItem

    /** 时间分段标识项。 */
    data class TimeTag(
        val timestamp: Long
    ) : InboxItem
}
