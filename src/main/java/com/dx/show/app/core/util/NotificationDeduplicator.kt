/*
 * Tracks which social moment notifications have already been seen by storing a derived key in a
 * set, and counts the ones accepted. The key is the message id when present; otherwise it is
 * publisher plus moment id; failing both, it is publisher plus publish time. A notification with
 * no derivable key is always accepted.
 */
package com.dx.show.app.core.util

/**
 * 通知去重登记器，按消息 ID 或动态信息生成去重键。
 */
class NotificationDeduplicator {
    private val keys = mutableSetOf<String>()
    var count: Int = 0
        private set
    var lastNotificationId: String = ""
        private set

    fun markIfNew(messageId: String?, notification: SocialMomentNotificationParser.ParsedSocialMomentNotification): Boolean {
        val key = messageId?.takeIf { it.isNotBlank() }?.let { "message:${it.trim()}" }
            ?: notification.momentId.takeIf { it.isNotBlank() && notification.publisherUid.isNotBlank() }?.let { "moment:${notification.publisherUid.trim()}:${it.trim()}" }
            ?: notification.publisherUid.takeIf { it.isNotBlank() && notification.publishedAt > 0L }?.let { "published:${it.trim()}:${notification.publishedAt}" }
        if (key != null && !keys.add(key)) return false
        count += 1
        lastNotificationId = messageId?.takeIf { it.isNotBlank() } ?: notification.momentId
        return true
    }

    /**
     * Only the counters are cleared; stored keys stay, so notifications seen before a reset are
     * still rejected afterwards.
     */
    fun reset() {
        count = 0
        lastNotificationId = ""
    }
}
