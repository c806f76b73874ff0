package com.dx.show.app.viewmodel

import com.dx.show.app.core.util.MessageListMapper
import app.model.ChatMessage
import model.PageItem

/**
 * 将ChatMessage列表转换为PageItem列表
 */
private class ConvertToListLambda(private val messages: List<ChatMessage>) {
    /**
     * Output order and content come entirely from MessageListMapper.
     */
    suspend operator fun invoke(): List<PageItem> {
        return MessageListMapper.toPageItems(messages)
    }
}
