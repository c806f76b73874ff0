/*
 * Posted work that applies a new loaded message list to the fragment's RecyclerView. It first
 * checks that the list still uses the same adapter, then refreshes the highlighted message and, if
 * asked, restores the scroll position. It then hands the new messages to the fragment and
 * schedules a reload after the next layout.
 */
package com.dx.show.ui.fragments

import androidx.recyclerview.widget.RecyclerView
import com.dx.show.app.adapter.ConversationMessageAdapter
import com.dx.show.app.viewmodel.ConversationMessageViewModel
import app.model.ChatMessage

class MessageListUpdateRunnable(
    private val recyclerView: RecyclerView,
    private val adapter: ConversationMessageAdapter,
    private val fragment: ConversationMessageFragment,
    private val scrollToEnd: Boolean,
    private val state: ConversationMessageViewModel.ConversationMessageState,
    private val oldCount: Int,
    private val basePosition: Int,
    private val offset: Int,
    private val anchorMessage: ChatMessage?,
    private val animate: Boolean,
    private val highlight: Boolean,
) : Runnable {
    override fun run() {
        // The list was rebound to another adapter in the meantime
        if (recyclerView.adapter !== adapter) {
            return
        }
        // Done before any scrolling or list update, so rebound items show the current highlight.
        fragment.conversationMessageAdapter.setHighlightedMessageId(fragment.getHighlightedMessageId())
        if (scrollToEnd) {
            // State must be Loaded here; any other state throws at this cast.
            val loaded = state as ConversationMessageViewModel.ConversationMessageState.Loaded
            val newCount = loaded.messages.size
            // With oldCount 20 and 25 messages, the target is basePosition + 5. If the list shrank
            // to 18, delta clamps to 0 and the target stays at basePosition.
            val delta = (newCount - oldCount).coerceAtLeast(0)
            fragment.messageLayoutManager.scrollToPositionWithOffset(basePosition + delta, offset)
        }
        val loaded = state as ConversationMessageViewModel.ConversationMessageState.Loaded
        fragment.applyMessageUpdate(
            oldCount,
            anchorMessage,
            loaded.messages,
            animate,
            highlight,
        )
        // The reload waits for the layout pass that follows the update.
        fragment.postLayout { fragment.reloadMessages() }
    }
}
