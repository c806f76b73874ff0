/*
 * Holds the fields of one parsed interaction notification; resolvedMessageId takes the aggregate
 * id and falls back to the message id only when that is null.
 */
package com.dx.show.app.core.util

data class ParsedInteractionNotification(
    val version: Int,
    val aggregateId: String?,
    val messageId: String?,
    val type: Int,
    val subType: Int,
    val actorUserId: String?,
    val contentId: String?,
    val title: String?,
    val content: String?,
    val auditReason: String?,
    val workName: String?,
    val coverUrl: String?,
    val timestamp: Long
) {
    val resolvedMessageId: String?
        get() = aggregateId ?: messageId
}
