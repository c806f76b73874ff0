/*
 * Builds inbox items from chat messages. It drops calls marked for exclusion, fills reply previews
 * from referenced notifications and adds time tags. Items are collected from last to first and
 * reversed at the end.
 */
package com.dx.show.app.core.util

import kotlin.math.abs
import app.model.ChatMessage
import app.model.InboxItem
import app.model.MessageContent

fun buildInboxItems(messages: List<ChatMessage>): List<InboxItem> {
    val messageById = messages.associateBy { it.id }
    val safeMessages = messages.filterNot { message ->
        val call = message.content as? MessageContent.Call ?: return@filterNot false
        call.shouldExcludeFromHistory
    }.map { message ->
        val reference = message.reference ?: return@map message
        val original = messageById[reference.messageId] ?: return@map message
        val content = original.content as? MessageContent.Notification ?: return@map message
        // Only references to notifications get the notification text as their preview.
        message.copy(reference = reference.copy(preview = content.content))
    }
    if (safeMessages.isEmpty()) return emptyList()
    val out = mutableListOf<InboxItem>()
    for (i in safeMessages.indices.reversed()) {
        val msg = safeMessages[i]
        val content = msg.content
        if (content is MessageContent.Notification) {
            out += InboxItem.NotificationItem(
                id = msg.id,
                timestamp = msg.timestamp,
                content = content.content,
                entity = msg
            )
        } else {
            out += InboxItem.MessageItem(msg)
        }
        // A time tag goes before the oldest message and wherever two neighbours are at least an hour apart
        val older = safeMessages.getOrNull(i - 1)
        // With timestamps 0, 1_000 and 4_000_000, the 3_999_000 gap tags the last message, the
        // 1_000 gap adds no tag, and the first message is tagged because nothing is older.
        if (older == null || abs(msg.timestamp - older.timestamp) >= 3600_000L) {
            out += InboxItem.TimeTagItem(timestamp = msg.timestamp)
        }
    }
    // The reversal puts each tag ahead of its message in first-to-last order.
    return out.asReversed()
}
