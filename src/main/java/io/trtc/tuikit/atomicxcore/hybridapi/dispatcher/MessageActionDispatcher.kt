/*
 * Bridges six reaction and read-receipt fields of a MessageActionStore's messageActionState to the
 * platform layer as named events. dispatchCurrentState sends one field's present value on request,
 * chosen by the key's name. startObserving launches one collector per field in observerScope, and
 * each one tags its payload with listenerKeyTemplate renamed to that field. Both paths send a
 * single-entry map whose key equals the listener key's name.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.dispatcher

import io.trtc.tuikit.atomicxcore.api.message.MessageActionStore
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridListenerKey
import kotlinx.coroutines.launch

/**
 * MessageActionDispatcher
 *
 * 职责：观察 MessageActionStore.messageActionState，状态变更时
 * 通过 onEvent 回调将事件推送给平台层。
 */
class MessageActionDispatcher(
    private val store: MessageActionStore,
    private val listenerKeyTemplate: HybridListenerKey,
    onEvent: (String, String) -> Unit
) : Dispatcher(onEvent) {

    /**
     * Reads the value held at call time, so a listener gets an answer without waiting for a
     * change; the caller's key is passed through unchanged.
     */
    override fun dispatchCurrentState(key: HybridListenerKey) {
        val state = store.messageActionState
        // Matches the exact field name; any other name, such as "readMembers", falls through and
        // dispatches nothing.
        when (key.name) {
            "reactionUserList" ->
                dispatchEvent(key, mapOf("reactionUserList" to state.reactionUserList.value))
            "hasMoreReactionUsers" ->
                dispatchEvent(key, mapOf("hasMoreReactionUsers" to state.hasMoreReactionUsers.value))
            "readMemberList" ->
                dispatchEvent(key, mapOf("readMemberList" to state.readMemberList.value))
            "unReadMemberList" ->
                dispatchEvent(key, mapOf("unReadMemberList" to state.unReadMemberList.value))
            "hasMoreReadMembers" ->
                dispatchEvent(key, mapOf("hasMoreReadMembers" to state.hasMoreReadMembers.value))
            "hasMoreUnReadMembers" ->
                dispatchEvent(key, mapOf("hasMoreUnReadMembers" to state.hasMoreUnReadMembers.value))
        }
    }

    override fun startObserving() {
        val state = store.messageActionState
        // Each field gets its own coroutine because collect suspends for as long as its flow runs,
        // so one loop over all six would never reach the second.
        observerScope.launch {
            // copy changes only the name, so the six streams share every other property of the
            // template key.
            state.readMemberList.collect { value ->
                dispatchEvent(
                    listenerKeyTemplate.copy(name = "readMemberList"),
                    mapOf("readMemberList" to value)
                )
            }
        }
        observerScope.launch {
            state.hasMoreReadMembers.collect { value ->
                dispatchEvent(
                    listenerKeyTemplate.copy(name = "hasMoreReadMembers"),
                    mapOf("hasMoreReadMembers" to value)
                )
            }
        }
        observerScope.launch {
            state.unReadMemberList.collect { value ->
                dispatchEvent(
                    listenerKeyTemplate.copy(name = "unReadMemberList"),
                    mapOf("unReadMemberList" to value)
                )
            }
        }
        observerScope.launch {
            state.hasMoreUnReadMembers.collect { value ->
                dispatchEvent(
                    listenerKeyTemplate.copy(name = "hasMoreUnReadMembers"),
                    mapOf("hasMoreUnReadMembers" to value)
                )
            }
        }
        observerScope.launch {
            state.reactionUserList.collect { value ->
                dispatchEvent(
                    listenerKeyTemplate.copy(name = "reactionUserList"),
                    mapOf("reactionUserList" to value)
                )
            }
        }
        observerScope.launch {
            state.hasMoreReactionUsers.collect { value ->
                dispatchEvent(
                    listenerKeyTemplate.copy(name = "hasMoreReactionUsers"),
                    mapOf("hasMoreReactionUsers" to value)
                )
            }
        }
    }

    override fun stopObserving() {
        keys.clear()
    }
}
