/*
 * Forwards the conversation group store's group list to hybrid listeners. startObserving launches
 * a collector in observerScope that sends each emitted list as a "groupList" event, and
 * dispatchCurrentState resends the list's current value when asked.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.dispatcher

import io.trtc.tuikit.atomicxcore.api.conversation.ConversationGroupStore
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridListenerKey
import kotlinx.coroutines.launch

internal class ConversationGroupDispatcher(
    private val store: ConversationGroupStore,
    private val listenerKeyTemplate: HybridListenerKey,
    onEvent: (String, String) -> Unit
) : Dispatcher(onEvent) {

    override fun startObserving() {
        observerScope.launch {
            store.conversationGroupState.groupList.collect {
                // copy keeps the template's other fields and sets only name, so every event shares
                // the template's identity.
                dispatchEvent(listenerKeyTemplate.copy(name = "groupList"), mapOf("groupList" to it))
            }
        }
    }

    override fun stopObserving() = keys.clear()

    /**
     * Only the name "groupList" is answered; any other key name sends nothing.
     */
    override fun dispatchCurrentState(key: HybridListenerKey) {
        if (key.name == "groupList") {
            dispatchEvent(key, mapOf("groupList" to store.conversationGroupState.groupList.value))
        }
    }
}
