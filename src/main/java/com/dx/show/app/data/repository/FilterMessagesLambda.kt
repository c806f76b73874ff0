/*
 * Filters a message list for a coroutine call: returns it as given when excluded messages are
 * wanted, otherwise drops every message MessageRepository.isExcludedMessage flags.
 */
package com.dx.show.app.data.repository

import com.tencent.imsdk.v2.V2TIMMessage
import kotlinx.coroutines.CoroutineScope

class FilterMessagesLambda(
    private val includeExcludedMessages: Boolean,
    private val messages: List<V2TIMMessage>
) : suspend (CoroutineScope) -> List<V2TIMMessage> {
    override suspend fun invoke(scope: CoroutineScope): List<V2TIMMessage> {
        val source = messages
        if (includeExcludedMessages) return source
        return source.filterNot(MessageRepository::isExcludedMessage)
    }
}
