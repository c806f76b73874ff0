/*
 * Forwards LiveListStore state changes and listener callbacks to a hybrid layer as events keyed by
 * HybridListenerKey. startObserving launches one main-thread collector per state flow and
 * registers a LiveListListener. Each emission gets a key copied from baseKey with the field name
 * and goes to dispatchEvent. stopObserving clears the keys and unregisters the listener, while
 * dispatchCurrentState replays one field's current value on request.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.dispatcher

import io.trtc.tuikit.atomicxcore.api.live.LiveEndedReason
import io.trtc.tuikit.atomicxcore.api.live.LiveKickedOutReason
import io.trtc.tuikit.atomicxcore.api.live.LiveListListener
import io.trtc.tuikit.atomicxcore.api.live.LiveListStore
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridListenerKey
import io.trtc.tuikit.atomicxcore.hybridapi.json.sharedGson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Live list event dispatcher.
 * Handles callbacks from liveListState and liveListListener.
 */
class LiveListDispatcher(eventEmitter: (String, String) -> Unit) : Dispatcher(eventEmitter) {

    /** Keep strong references to register/unregister symmetrically */
    private var eventListener: LiveListListener? = null

    /** Base key for LiveListStore state events */
    private val baseKey = HybridListenerKey("state", "LiveListStore", "", null, null)

    override fun startObserving() {
        // ==================== 1. liveListState StateFlow -> callback ====================
        getObserverScope().launch(Dispatchers.Main) {
            // A StateFlow hands its current value to a new collector first, so each field is
            // emitted once when observing starts and again on every change; the list is sent as a
            // Gson JSON string, while the cursor below is passed as is.
            LiveListStore.shared().liveState.liveList.collect { list ->
                val key = baseKey.copy(name = "liveList")
                dispatchEvent(key, mapOf("liveList" to sharedGson.toJson(list)))
            }
        }
        getObserverScope().launch(Dispatchers.Main) {
            LiveListStore.shared().liveState.liveListCursor.collect { cursor ->
                val key = baseKey.copy(name = "liveListCursor")
                dispatchEvent(key, mapOf("liveListCursor" to cursor))
            }
        }
        getObserverScope().launch(Dispatchers.Main) {
            LiveListStore.shared().liveState.currentLive.collect { liveInfo ->
                val key = baseKey.copy(name = "currentLive")
                dispatchEvent(key, mapOf("currentLive" to sharedGson.toJson(liveInfo)))
            }
        }

        // ==================== 2. liveListListener -> callback ====================
        eventListener = object : LiveListListener {
            override fun onKickedOutOfLive(liveID: String, reason: LiveKickedOutReason, message: String) {
                // Listener events keep the store and other fields of baseKey but set type to
                // "listener", which separates them from state events of the same store; the reason
                // enum is sent as its value.
                val key = baseKey.copy(type = "listener", name = "onKickedOutOfLive")
                dispatchEvent(key, mapOf("liveID" to liveID, "reason" to reason.value, "message" to message))
            }

            override fun onLiveEnded(liveID: String, reason: LiveEndedReason, message: String) {
                val key = baseKey.copy(type = "listener", name = "onLiveEnded")
                dispatchEvent(key, mapOf("liveID" to liveID, "reason" to reason.value, "message" to message))
            }
        }
        // The listener is kept in eventListener so that stopObserving can remove this same
        // instance.
        LiveListStore.shared().addLiveListListener(eventListener!!)
    }

    override fun stopObserving() {
        getKeys().clear()
        eventListener?.let { LiveListStore.shared().removeLiveListListener(it) }
        eventListener = null
    }

    /**
     * Dump current state.
     */
    override fun dispatchCurrentState(key: HybridListenerKey) {
        val state = LiveListStore.shared().liveState
        // Only these three names match a branch, so a key such as "onLiveEnded" dispatches
        // nothing.
        when (key.name) {
            "liveList" -> dispatchEvent(key, mapOf("liveList" to sharedGson.toJson(state.liveList.value)))
            "currentLive" -> dispatchEvent(key, mapOf("currentLive" to sharedGson.toJson(state.currentLive.value)))
            "liveListCursor" -> dispatchEvent(key, mapOf("liveListCursor" to state.liveListCursor.value))
        }
    }
}
