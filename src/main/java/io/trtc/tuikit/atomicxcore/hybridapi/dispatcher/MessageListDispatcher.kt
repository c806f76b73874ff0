/*
 * Forwards a message list store's state and events to hybrid listeners as name-keyed maps sent
 * through the base dispatcher. dispatchCurrentState sends a snapshot for one requested key.
 * startObserving launches one collector per state flow plus one for the event flow, and each
 * collector tags its emissions with a copy of the template key renamed to that stream. Each map is
 * keyed by the same name, or by eventType and data for message events.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.dispatcher

import io.trtc.tuikit.atomicxcore.api.message.MessageEvent
import io.trtc.tuikit.atomicxcore.api.message.MessageListStore
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridListenerKey
import kotlinx.coroutines.launch

/**
 * Dispatches MessageListStore state changes and message events to hybrid listeners.
 */
internal class MessageListDispatcher(
    private val store: MessageListStore,
    private val listenerKeyTemplate: HybridListenerKey,
    onEvent: (String, String) -> Unit,
) : Dispatcher(onEvent) {

    /**
     * Pairs an event name with its fields before they are nested under "data" in the dispatched
     * map.
     */
    data class MessageEventPayload(
        val eventType: String,
        val data: Map<String, Any?>,
    )

    /**
     * Gives each MessageEvent subtype its own name; only FetchMessages adds a direction, sent as
     * its value rather than the enum itself.
     */
    private fun MessageEvent.toMessageEventPayload(): MessageEventPayload = when (this) {
        is MessageEvent.FetchMessages -> MessageEventPayload(
            "FetchMessages",
            mapOf(
                "messageList" to messageList,
                "direction" to direction.value,
            ),
        )

        is MessageEvent.FetchMoreMessages -> MessageEventPayload(
            "FetchMoreMessages",
            mapOf("messageList" to messageList),
        )

        is MessageEvent.SendMessage -> MessageEventPayload(
            "SendMessage",
            mapOf("message" to message),
        )

        is MessageEvent.RecvMessage -> MessageEventPayload(
            "RecvMessage",
            mapOf("message" to message),
        )

        is MessageEvent.DeleteMessages -> MessageEventPayload(
            "DeleteMessages",
            mapOf("messageList" to messageList),
        )
    }

    /**
     * Sends the current value for one key; names other than the three state fields dispatch
     * nothing.
     */
    override fun dispatchCurrentState(key: HybridListenerKey) {
        val state = store.messageListState
        when (key.name) {
            "messageList" -> dispatchEvent(key, mapOf("messageList" to state.messageList.value))
            "hasMoreNewerMessage" -> dispatchEvent(key, mapOf("hasMoreNewerMessage" to state.hasMoreNewerMessage.value))
            "hasMoreOlderMessage" -> dispatchEvent(key, mapOf("hasMoreOlderMessage" to state.hasMoreOlderMessage.value))
        }
    }

    override fun startObserving() {
        val state = store.messageListState
        // Each collector runs separately in observerScope, so updates from the four streams can
        // interleave.
        observerScope.launch {
            state.messageList.collect {
                dispatchEvent(listenerKeyTemplate.copy(name = "messageList"), mapOf("messageList" to it))
            }
        }
        observerScope.launch {
            state.hasMoreOlderMessage.collect {
                dispatchEvent(listenerKeyTemplate.copy(name = "hasMoreOlderMessage"), mapOf("hasMoreOlderMessage" to it))
            }
        }
        observerScope.launch {
            state.hasMoreNewerMessage.collect {
                dispatchEvent(listenerKeyTemplate.copy(name = "hasMoreNewerMessage"), mapOf("hasMoreNewerMessage" to it))
            }
        }
        // For example, a RecvMessage goes out under key "messageEvent" with eventType
        // "RecvMessage" and data holding the message.
        observerScope.launch {
            store.messageEventFlow.collect { event ->
                val payload = event.toMessageEventPayload()
                dispatchEvent(
                    listenerKeyTemplate.copy(name = "messageEvent"),
                    mapOf("eventType" to payload.eventType, "data" to payload.data),
                )
            }
        }
    }

    /**
     * Empties the keys collection inherited from Dispatcher.
     */
    override fun stopObserving() {
        keys.clear()
    }
}
