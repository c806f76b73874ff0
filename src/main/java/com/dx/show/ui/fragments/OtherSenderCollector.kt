/*
 * Turns each conversation state into the set of distinct, non-blank sdk sender ids on messages
 * marked as from the other side, and emits that set to the wrapped collector.
 */
package com.dx.show.ui.fragments

import app.model.ChatMessage
import app.model.ChatSender
import app.model.InboxItem
import com.dx.show.app.viewmodel.ConversationMessageViewModel.ConversationMessageState
import kotlinx.coroutines.flow.FlowCollector

/** Emits the remote sender ids from the currently loaded messages. */
class OtherSenderCollector(
  private val collector: FlowCollector<Set<String>>,
) : FlowCollector<ConversationMessageState> {
  override suspend fun emit(value: ConversationMessageState) {
    // Non-Loaded states give an empty list, so an empty set is still emitted.
    val allItems: List<InboxItem> =
      (value as? ConversationMessageState.Loaded)?.items.orEmpty()
    val messageItems: List<InboxItem.MessageItem> = allItems.filterIsInstance<InboxItem.MessageItem>()
    val otherSenders: List<String> = messageItems.mapNotNull { item ->
      val chatMessage: ChatMessage? = item.entity
      // A null entity also fails this check and is skipped.
      if (chatMessage?.sender != ChatSender.OTHER) return@mapNotNull null
      chatMessage.sdkMessage?.sender?.takeIf { sender -> sender.isNotBlank() }
    }
    val distinctSenders: Set<String> = otherSenders.toSet()
    collector.emit(distinctSenders)
  }
}
