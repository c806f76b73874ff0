// Stand-in for AtomicXCore's (TUIKit) live-room stores (outside SDK over the native live engine, not served):
// state holders and listener lists; nothing is streamed, so no live, like or end event arrives.
package io.trtc.tuikit.atomicxcore.api.live

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.impl.live.ErrorMapper
import io.trtc.tuikit.atomicxcore.impl.live.LikeStoreImpl
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

data class LiveUserInfo(val userID: String = "", val userName: String = "", val avatarURL: String = "")

data class LiveInfo(val liveID: String = "", val liveName: String = "", val liveOwner: LiveUserInfo = LiveUserInfo())

enum class LiveEndedReason(val value: Int) { ENDED_BY_HOST(0), ENDED_BY_SERVER(1) }

enum class LiveKickedOutReason(val value: Int) { BY_ADMIN(0), BY_LOGGED_ON_OTHER_DEVICE(1), BY_SERVER(2) }

interface LiveListListener {
    fun onLiveEnded(liveID: String, reason: LiveEndedReason, message: String) {}
    fun onKickedOutOfLive(liveID: String, reason: LiveKickedOutReason, message: String) {}
}

data class LiveListState(
    val liveList: StateFlow<List<LiveInfo>>,
    val liveListCursor: StateFlow<String>,
    val currentLive: StateFlow<LiveInfo>,
)

abstract class LiveListStore {
    val liveState = LiveListState(MutableStateFlow(emptyList()), MutableStateFlow(""), MutableStateFlow(LiveInfo()))
    private val listeners = mutableListOf<LiveListListener>()
    /**
     * Listeners are only stored; this stub never calls them, while the real store reports ended
     * lives and kicks through them.
     */
    fun addLiveListListener(listener: LiveListListener) { listeners += listener }
    fun removeLiveListListener(listener: LiveListListener) { listeners -= listener }
    fun leaveLive(completion: CompletionHandler?) { refuse(completion) }
    fun endLive(completion: CompletionHandler?) { refuse(completion) }

    companion object {
        @JvmStatic
        fun shared(): LiveListStore = ErrorMapper.getInstance()
    }
}

abstract class LikeListener {
    open fun onReceiveLikesMessage(liveID: String, totalLikesReceived: Long, sender: LiveUserInfo) {}
}

data class LikeState(val totalLikeCount: StateFlow<Long>)

abstract class LikeStore {
    /**
     * The like count stays 0 and like listeners are never called in this stub, unlike the real
     * store.
     */
    val likeState = LikeState(MutableStateFlow(0L))
    private val listeners = mutableListOf<LikeListener>()
    fun addLikeListener(listener: LikeListener) { listeners += listener }
    fun removeLikeListener(listener: LikeListener) { listeners -= listener }

    companion object {
        private val stores = mutableMapOf<String, LikeStore>()

        /** One store a live room. */
        @JvmStatic
        fun create(liveID: String): LikeStore = synchronized(stores) { stores.getOrPut(liveID) { LikeStoreImpl(liveID) } }
    }
}

/**
 * Every call here that takes a completion ends in this function: it fails with -1 and this
 * message, or does nothing on a null completion, whereas the real stores pass the request to the
 * live engine.
 */
internal fun refuse(completion: CompletionHandler?) = completion?.onFailure(-1, "live engine not available")

data class BattleConfig(val duration: Int, val needResponse: Boolean, val extensionInfo: String)

abstract class BattleStore {
    fun requestBattle(config: BattleConfig, userIdList: List<String>, timeout: Int, completion: CompletionHandler?) = refuse(completion)
    fun cancelBattleRequest(battleId: String, userIdList: List<String>, completion: CompletionHandler?) = refuse(completion)
    fun acceptBattle(battleId: String, completion: CompletionHandler?) = refuse(completion)
    fun rejectBattle(battleId: String, completion: CompletionHandler?) = refuse(completion)
    fun exitBattle(battleId: String, completion: CompletionHandler?) = refuse(completion)
}

data class CoGuestState(
    val applicants: StateFlow<List<LiveUserInfo>>,
    val invitees: StateFlow<List<LiveUserInfo>>,
    val connected: StateFlow<List<LiveUserInfo>>,
)

abstract class CoGuestStore {
    val coGuestState = CoGuestState(MutableStateFlow(emptyList()), MutableStateFlow(emptyList()), MutableStateFlow(emptyList()))
    fun applyForSeat(seatIndex: Int, timeout: Int, extraInfo: String, completion: CompletionHandler?) = refuse(completion)
    fun cancelApplication(completion: CompletionHandler?) = refuse(completion)
    fun acceptApplication(userID: String, completion: CompletionHandler?) = refuse(completion)
    fun rejectApplication(userID: String, completion: CompletionHandler?) = refuse(completion)
    fun disconnect(completion: CompletionHandler?) = refuse(completion)
}

enum class CoHostLayoutTemplate(val value: Int) { HOST_DYNAMIC_GRID(600), HOST_DYNAMIC_1V6(601) }

abstract class CoHostStore {
    fun requestHostConnection(roomId: String, template: CoHostLayoutTemplate, timeout: Int, extraInfo: String, completion: CompletionHandler?) =
        refuse(completion)
    fun cancelHostConnection(roomId: String, completion: CompletionHandler?) = refuse(completion)
    fun acceptHostConnection(roomId: String, completion: CompletionHandler?) = refuse(completion)
    fun rejectHostConnection(roomId: String, completion: CompletionHandler?) = refuse(completion)
    fun exitHostConnection(completion: CompletionHandler?) = refuse(completion)
}

abstract class LiveAudienceStore

abstract class LiveSeatStore {
    fun kickUserOutOfSeat(userID: String, completion: CompletionHandler?) = refuse(completion)
    fun muteMicrophone() {}
    fun unmuteMicrophone(completion: CompletionHandler?) = refuse(completion)
}

abstract class LiveSummaryStore
