/*
 * Relays a group member store's state to the hybrid bridge. startObserving launches one collector
 * per state flow, and each one forwards every new value under a copy of the key template renamed
 * to that field. dispatchCurrentState sends the present value for a single requested key. Both
 * paths send a one-entry map whose key matches the event name.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.dispatcher

import io.trtc.tuikit.atomicxcore.api.group.GroupMemberStore
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridListenerKey
import kotlinx.coroutines.launch

class GroupMemberDispatcher(
    private val store: GroupMemberStore,
    private val listenerKeyTemplate: HybridListenerKey,
    onEvent: (String, String) -> Unit
) : Dispatcher(onEvent) {

    override fun startObserving() {
        val s = store.groupMemberState
        observerScope.launch {
            s.groupMemberList.collect { v ->
                dispatchEvent(listenerKeyTemplate.copy(name = "groupMemberList"), mapOf("groupMemberList" to v))
            }
        }
        observerScope.launch {
            s.hasMoreGroupMembers.collect { v ->
                dispatchEvent(listenerKeyTemplate.copy(name = "hasMoreGroupMembers"), mapOf("hasMoreGroupMembers" to v))
            }
        }
    }

    override fun stopObserving() {
        keys.clear()
    }

    override fun dispatchCurrentState(key: HybridListenerKey) {
        val s = store.groupMemberState
        // Key names other than these two fields send nothing.
        when (key.name) {
            "groupMemberList" -> dispatchEvent(key, mapOf("groupMemberList" to s.groupMemberList.value))
            "hasMoreGroupMembers" -> dispatchEvent(key, mapOf("hasMoreGroupMembers" to s.hasMoreGroupMembers.value))
        }
    }
}
