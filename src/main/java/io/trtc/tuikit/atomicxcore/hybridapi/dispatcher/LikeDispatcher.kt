/*
 * Bridges one live room's like store to the hybrid layer, sending the total like count as state
 * and incoming like messages as listener events. startObserving starts a Main-dispatcher collector
 * for the count and registers a listener, which it keeps so that stopObserving can unregister it.
 * Each use gets the store through LikeStore.create with the room's liveID.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.dispatcher

import io.trtc.tuikit.atomicxcore.api.live.LikeListener
import io.trtc.tuikit.atomicxcore.api.live.LikeStore
import io.trtc.tuikit.atomicxcore.api.live.LiveUserInfo
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridListenerKey
import io.trtc.tuikit.atomicxcore.hybridapi.json.sharedGson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LikeDispatcher(
    private val liveID: String,
    eventEmitter: (String, String) -> Unit
) : Dispatcher(eventEmitter) {

    /**
     * This template key carries type state, store LikeStore and this room's liveID. Events copy it
     * with a name, and listener events also change the type.
     */
    private val baseKey = HybridListenerKey("state", "LikeStore", "", liveID, null)

    private var eventListener: LikeListener? = null

    override fun dispatchCurrentState(key: HybridListenerKey) {
        val state = LikeStore.create(liveID).likeState
        when (key.name) {
            "totalLikeCount" -> dispatchEvent(key, mapOf("totalLikeCount" to state.totalLikeCount.value))
        }
    }

    override fun startObserving() {
        observerScope.launch(Dispatchers.Main) {
            LikeStore.create(liveID).likeState.totalLikeCount.collect { value ->
                dispatchEvent(baseKey.copy(name = "totalLikeCount"), mapOf("totalLikeCount" to value))
            }
        }

        val eventListener = object : LikeListener() {
            override fun onReceiveLikesMessage(liveID: String, totalLikesReceived: Long, sender: LiveUserInfo) {
                dispatchEvent(
                    baseKey.copy(type = "listener", name = "onReceiveLikesMessage"),
                    mapOf(
                        "liveID" to liveID,
                        "totalLikesReceived" to totalLikesReceived,
                        "sender" to sharedGson.toJson(sender)
                    )
                )
            }
        }
        this.eventListener = eventListener
        LikeStore.create(liveID).addLikeListener(eventListener)
    }

    override fun stopObserving() {
        // The field is null before any start or after a stop, so a repeated stop skips removal.
        // Clearing it keeps the same listener from being removed twice.
        eventListener?.let {
            LikeStore.create(liveID).removeLikeListener(it)
            eventListener = null
        }
        keys.clear()
    }
}
