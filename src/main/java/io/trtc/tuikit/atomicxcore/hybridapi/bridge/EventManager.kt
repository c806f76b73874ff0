/*
 * Routes listener registrations from the hybrid bridge to per-store dispatchers, which push events
 * out through eventEmitter. Room-scoped stores keep one dispatcher per roomID, created with its
 * first listener and discarded once its last listener is removed. Chat-store keys are handed to
 * ChatStoreManager, and five other named stores each share one lazily created dispatcher.
 * addListener and removeListener try these routes in the same fixed order and stop at the first
 * that claims the key, so a key that no route acts on is silently dropped.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.bridge

import io.trtc.tuikit.atomicxcore.hybridapi.dispatcher.AudioEffectDispatcher
import io.trtc.tuikit.atomicxcore.hybridapi.dispatcher.BarrageDispatcher
import io.trtc.tuikit.atomicxcore.hybridapi.dispatcher.BaseBeautyDispatcher
import io.trtc.tuikit.atomicxcore.hybridapi.dispatcher.BattleDispatcher
import io.trtc.tuikit.atomicxcore.hybridapi.dispatcher.CoGuestDispatcher
import io.trtc.tuikit.atomicxcore.hybridapi.dispatcher.CoHostDispatcher
import io.trtc.tuikit.atomicxcore.hybridapi.dispatcher.DeviceDispatcher
import io.trtc.tuikit.atomicxcore.hybridapi.dispatcher.Dispatcher
import io.trtc.tuikit.atomicxcore.hybridapi.dispatcher.GiftDispatcher
import io.trtc.tuikit.atomicxcore.hybridapi.dispatcher.LikeDispatcher
import io.trtc.tuikit.atomicxcore.hybridapi.dispatcher.LiveAudienceDispatcher
import io.trtc.tuikit.atomicxcore.hybridapi.dispatcher.LiveListDispatcher
import io.trtc.tuikit.atomicxcore.hybridapi.dispatcher.LiveSeatDispatcher
import io.trtc.tuikit.atomicxcore.hybridapi.dispatcher.LiveSummaryDispatcher
import io.trtc.tuikit.atomicxcore.hybridapi.dispatcher.LoginDispatcher

internal class EventManager(
    private val chatStoreManager: ChatStoreManager,
    private val eventEmitter: (String, String) -> Unit
) {

    /**
     * Room-scoped dispatchers keyed by roomID; an entry is deleted as soon as removing a listener
     * leaves it with none.
     */
    private val likeDispatcherMap = mutableMapOf<String, LikeDispatcher>()
    private val giftDispatcherMap = mutableMapOf<String, GiftDispatcher>()
    private val battleDispatcherMap = mutableMapOf<String, BattleDispatcher>()
    private val coGuestDispatcherMap = mutableMapOf<String, CoGuestDispatcher>()
    private val coHostDispatcherMap = mutableMapOf<String, CoHostDispatcher>()
    private val liveAudienceDispatcherMap = mutableMapOf<String, LiveAudienceDispatcher>()
    private val liveSeatDispatcherMap = mutableMapOf<String, LiveSeatDispatcher>()
    private val liveSummaryDispatcherMap = mutableMapOf<String, LiveSummaryDispatcher>()
    private val barrageDispatcherMap = mutableMapOf<String, BarrageDispatcher>()

    /**
     * Single-instance dispatchers, null until getStoreObserver first asks for them, then kept for
     * the life of this manager.
     */
    private var liveListDispatcher: LiveListDispatcher? = null
    private var deviceDispatcher: DeviceDispatcher? = null
    private var baseBeautyDispatcher: BaseBeautyDispatcher? = null
    private var audioEffectDispatcher: AudioEffectDispatcher? = null
    private var loginDispatcher: LoginDispatcher? = null

    private fun addListenerForChatStore(key: HybridListenerKey): Boolean {
        return chatStoreManager.addListenerForChatStore(key)
    }

    /**
     * Returns false only when the key belongs to another store, so addListener tries the next
     * route; true means the key is handled even if nothing was registered.
     */
    private fun <T : Dispatcher> addListenerForMapStore(
        key: HybridListenerKey,
        storeName: String,
        dispatcherMap: MutableMap<String, T>,
        factory: (String) -> T
    ): Boolean {
        if (key.store != storeName) return false
        // A key for this store that has no roomID is claimed but ignored, so no later route sees
        // it.
        val liveID = key.roomID ?: return true
        // The factory receives the roomID, binding each dispatcher to one room: two LikeStore keys
        // for room "r1" share one LikeDispatcher, while "r2" gets its own.
        val dispatcher = dispatcherMap.getOrPut(liveID) { factory(liveID) }
        dispatcher.addListener(key)
        return true
    }

    /**
     * Maps the five non-room store names to their shared dispatcher and creates it on first use,
     * which can happen from removeListener as well as addListener; any other name gives null.
     */
    private fun getStoreObserver(key: HybridListenerKey): Dispatcher? {
        if (key.store == "LiveListStore") {
            return liveListDispatcher ?: LiveListDispatcher(eventEmitter).also { liveListDispatcher = it }
        }
        if (key.store == "DeviceStore") {
            return deviceDispatcher ?: DeviceDispatcher(eventEmitter).also { deviceDispatcher = it }
        }
        if (key.store == "BaseBeautyStore") {
            return baseBeautyDispatcher ?: BaseBeautyDispatcher(eventEmitter).also {
                baseBeautyDispatcher = it
            }
        }
        if (key.store == "AudioEffectStore") {
            return audioEffectDispatcher ?: AudioEffectDispatcher(eventEmitter).also {
                audioEffectDispatcher = it
            }
        }
        if (key.store == "LoginStore") {
            return loginDispatcher ?: LoginDispatcher(eventEmitter).also { loginDispatcher = it }
        }
        return null
    }

    private fun removeListenerForChatStore(key: HybridListenerKey): Boolean {
        return chatStoreManager.removeListenerForChatStore(key)
    }

    /**
     * Mirrors addListenerForMapStore: false hands the key on, and true ends routing even when the
     * room had no dispatcher.
     */
    private fun <T : Dispatcher> removeListenerForMapStore(
        key: HybridListenerKey,
        storeName: String,
        dispatcherMap: MutableMap<String, T>
    ): Boolean {
        if (key.store != storeName) return false
        val liveID = key.roomID ?: return true
        val dispatcher = dispatcherMap[liveID] ?: return true
        dispatcher.removeListener(key)
        // Dropping the empty dispatcher means the next listener for that room gets a fresh
        // instance from the factory.
        if (!dispatcher.hasListeners()) {
            dispatcherMap.remove(liveID)
        }
        return true
    }

    /**
     * The chat-store route is tried only after every room-scoped name fails, and the shared
     * dispatchers come last. This order matches removeListener, so a key is removed from the same
     * dispatcher that received it.
     */
    fun addListener(key: HybridListenerKey) {
        if (addListenerForMapStore(key, "LikeStore", likeDispatcherMap) { LikeDispatcher(it, eventEmitter) }) return
        if (addListenerForMapStore(key, "GiftStore", giftDispatcherMap) { GiftDispatcher(it, eventEmitter) }) return
        if (addListenerForMapStore(key, "BattleStore", battleDispatcherMap) { BattleDispatcher(it, eventEmitter) }) return
        if (addListenerForMapStore(key, "CoGuestStore", coGuestDispatcherMap) { CoGuestDispatcher(it, eventEmitter) }) return
        if (addListenerForMapStore(key, "CoHostStore", coHostDispatcherMap) { CoHostDispatcher(it, eventEmitter) }) return
        if (addListenerForMapStore(key, "LiveAudienceStore", liveAudienceDispatcherMap) { LiveAudienceDispatcher(it, eventEmitter) }) return
        if (addListenerForMapStore(key, "LiveSeatStore", liveSeatDispatcherMap) { LiveSeatDispatcher(it, eventEmitter) }) return
        if (addListenerForMapStore(key, "LiveSummaryStore", liveSummaryDispatcherMap) { LiveSummaryDispatcher(it, eventEmitter) }) return
        if (addListenerForMapStore(key, "BarrageStore", barrageDispatcherMap) { BarrageDispatcher(it, eventEmitter) }) return
        if (addListenerForChatStore(key)) return
        // A null result means the store is not one of the shared ones, and the key is ignored.
        getStoreObserver(key)?.addListener(key)
    }

    fun removeListener(key: HybridListenerKey) {
        if (removeListenerForMapStore(key, "LikeStore", likeDispatcherMap)) return
        if (removeListenerForMapStore(key, "GiftStore", giftDispatcherMap)) return
        if (removeListenerForMapStore(key, "BattleStore", battleDispatcherMap)) return
        if (removeListenerForMapStore(key, "CoGuestStore", coGuestDispatcherMap)) return
        if (removeListenerForMapStore(key, "CoHostStore", coHostDispatcherMap)) return
        if (removeListenerForMapStore(key, "LiveAudienceStore", liveAudienceDispatcherMap)) return
        if (removeListenerForMapStore(key, "LiveSeatStore", liveSeatDispatcherMap)) return
        if (removeListenerForMapStore(key, "LiveSummaryStore", liveSummaryDispatcherMap)) return
        if (removeListenerForMapStore(key, "BarrageStore", barrageDispatcherMap)) return
        // Same chat-store route as in addListener; a true result from ChatStoreManager ends
        // routing.
        if (removeListenerForChatStore(key)) return
        getStoreObserver(key)?.removeListener(key)
    }

}
