package com.dx.show.app.viewmodel

import com.dx.show.app.core.util.buildInboxItems
import app.model.ChatMessage
import app.model.InboxItem as PageItem

/**
 * 将ChatMessage列表转换为PageItem列表
 */
private class ConvertToListLambda(private val messages: List<ChatMessage>) {
    /**
     * Output order and content come entirely from buildInboxItems.
     */
    suspend operator fun invoke(): List<PageItem> {
        return buildInboxItems(messages)
    }
}
