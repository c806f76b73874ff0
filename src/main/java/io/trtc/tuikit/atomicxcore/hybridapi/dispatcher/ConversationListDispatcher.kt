/*
 * Forwards three conversation list state values (the list, whether more conversations remain, and
 * the total unread count) to hybrid listeners. startObserving launches one collector per value in
 * observerScope; each copies the shared key template with that value's name and sends a one-entry
 * map keyed by the same name. dispatchCurrentState sends the current value for a single requested
 * name.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.dispatcher

import io.trtc.tuikit.atomicxcore.api.conversation.ConversationListStore
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridListenerKey
import kotlinx.coroutines.launch

internal class ConversationListDispatcher(
    private val store: ConversationListStore,
    private val listenerKeyTemplate: HybridListenerKey,
    onEvent: (String, String) -> Unit
) : Dispatcher(onEvent) {

    override fun startObserving() {
        val state = store.conversationListState
        // collect suspends the coroutine that calls it, so each flow needs its own launch for all
        // three to be collected at once.
        observerScope.launch {
            state.conversationList.collect {
                dispatchEvent(listenerKeyTemplate.copy(name = "conversationList"), mapOf("conversationList" to it))
            }
        }
        observerScope.launch {
            state.hasMoreConversation.collect {
                dispatchEvent(listenerKeyTemplate.copy(name = "hasMoreConversation"), mapOf("hasMoreConversation" to it))
            }
        }
        observerScope.launch {
            state.totalUnreadCount.collect {
                dispatchEvent(listenerKeyTemplate.copy(name = "totalUnreadCount"), mapOf("totalUnreadCount" to it))
            }
        }
    }

    override fun stopObserving() = keys.clear()

    override fun dispatchCurrentState(key: HybridListenerKey) {
        val state = store.conversationListState
        // A name matching none of the three branches falls through with no event sent.
        when (key.name) {
            "conversationList" -> dispatchEvent(key, mapOf("conversationList" to state.conversationList.value))
            "hasMoreConversation" -> dispatchEvent(key, mapOf("hasMoreConversation" to state.hasMoreConversation.value))
            "totalUnreadCount" -> dispatchEvent(key, mapOf("totalUnreadCount" to state.totalUnreadCount.value))
        }
    }
}
