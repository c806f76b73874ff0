// Stand-in for AtomicXCore's (TUIKit) live store implementations and store registry (outside SDK over
// the native live engine, not served): one store per live room, kept in the registry.
package io.trtc.tuikit.atomicxcore.impl.live

import android.util.Log
import io.trtc.tuikit.atomicxcore.api.live.BattleStore
import io.trtc.tuikit.atomicxcore.api.live.CoGuestStore
import io.trtc.tuikit.atomicxcore.api.live.CoHostStore
import io.trtc.tuikit.atomicxcore.api.live.LikeStore
import io.trtc.tuikit.atomicxcore.api.live.LiveAudienceStore
import io.trtc.tuikit.atomicxcore.api.live.LiveListStore
import io.trtc.tuikit.atomicxcore.api.live.LiveSeatStore
import io.trtc.tuikit.atomicxcore.api.live.LiveSummaryStore
import java.util.concurrent.ConcurrentHashMap

class StoreLogger(private val tag: String) {
    /** Level 0 info, 1 warning, 2 error. */
    fun log(level: Int, message: String) {
        when (level) { 0 -> Log.i(tag, message); 1 -> Log.w(tag, message); else -> Log.e(tag, message) }
    }
}

/** The store registry: live stores by live ID, then by class name. */
class DraftChangeNotifier private constructor() {
    val logger = StoreLogger("StoreRegistry")
    val stores = ConcurrentHashMap<String, ConcurrentHashMap<String, Any>>()
    val storesByLiveId get() = stores

    companion object {
        private val single by lazy { DraftChangeNotifier() }
        fun getInstance() = single
    }
}

/** The live list store. */
class ErrorMapper private constructor() : LiveListStore() {
    companion object {
        private val single by lazy { ErrorMapper() }
        fun getInstance(): LiveListStore = single
    }
}

object StoreRegistryProvider {
    fun getInstance() = DraftChangeNotifier.getInstance()
}

object LiveListStoreProvider {
    fun getInstance() = ErrorMapper.getInstance()
}

class LikeStoreImpl(val liveID: String) : LikeStore()
class BattleStoreImpl(val liveID: String) : BattleStore()
class CoGuestStoreImpl(val liveID: String) : CoGuestStore()
class CoHostStoreImpl(val liveID: String) : CoHostStore()
class LiveAudienceStoreImpl(val liveID: String) : LiveAudienceStore()
class LiveSeatStoreImpl(val liveID: String) : LiveSeatStore()
class LiveSummaryStoreImpl(val liveID: String) : LiveSummaryStore()
