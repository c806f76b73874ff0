package io.trtc.tuikit.atomicxcore.hybridapi.dispatcher

import io.trtc.tuikit.atomicxcore.api.contact.ContactStore
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridListenerKey
import kotlinx.coroutines.launch

/**
 * Bridges contact state to hybrid listeners; each event's key name matches the single field in its
 * payload map.
 */
class ContactDispatcher(
    private val store: ContactStore,
    private val listenerKeyTemplate: HybridListenerKey,
    onEvent: (eventIdJson: String, payloadJson: String) -> Unit
) : Dispatcher(onEvent) {

    override fun dispatchCurrentState(key: HybridListenerKey) {
        val s = store.getContactState()
        // Unrecognised key names send no event.
        when (key.name) {
            "friendList" ->
                dispatchEvent(key, mapOf("friendList" to s.friendList.value))
            "blackList" ->
                dispatchEvent(key, mapOf("blackList" to s.blackList.value))
            "friendApplicationList" ->
                dispatchEvent(key, mapOf("friendApplicationList" to s.friendApplicationList.value))
            "friendApplicationUnreadCount" ->
                dispatchEvent(key, mapOf("friendApplicationUnreadCount" to s.friendApplicationUnreadCount.value))
        }
    }

    override fun startObserving() {
        val s = store.getContactState()
        // collect suspends while its flow stays active, so each flow gets its own coroutine;
        // otherwise later flows would wait behind the first.
        observerScope.launch {
            s.friendList.collect { list ->
                dispatchEvent(
                    listenerKeyTemplate.copy(name = "friendList"),
                    mapOf("friendList" to list)
                )
            }
        }
        observerScope.launch {
            s.blackList.collect { list ->
                dispatchEvent(
                    listenerKeyTemplate.copy(name = "blackList"),
                    mapOf("blackList" to list)
                )
            }
        }
        observerScope.launch {
            s.friendApplicationList.collect { list ->
                dispatchEvent(
                    listenerKeyTemplate.copy(name = "friendApplicationList"),
                    mapOf("friendApplicationList" to list)
                )
            }
        }
        observerScope.launch {
            s.friendApplicationUnreadCount.collect { count ->
                dispatchEvent(
                    listenerKeyTemplate.copy(name = "friendApplicationUnreadCount"),
                    mapOf("friendApplicationUnreadCount" to count)
                )
            }
        }
    }

    override fun stopObserving() {
        keys.clear()
    }
}
