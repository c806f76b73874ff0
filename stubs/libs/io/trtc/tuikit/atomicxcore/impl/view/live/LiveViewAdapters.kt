// Stand-in for AtomicXCore's (TUIKit) deprecated live view internals (outside SDK over the native live engine,
// not served): the adapters from the engine's callbacks to store completions, the view's observer lists and
// state, and the live entry points; the engine stand-in has no live rooms, so joining or starting one fails.
package io.trtc.tuikit.atomicxcore.impl.view.live

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.extension.TUILiveConnectionManager
import com.tencent.cloud.tuikit.engine.extension.TUILiveListManager
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.live.deprecated.LiveCoreViewDefine
import io.trtc.tuikit.atomicxcore.api.live.deprecated.LiveCoreViewDeprecated
import io.trtc.tuikit.atomicxcore.api.view.LiveCoreView
import kotlinx.coroutines.Job
import java.lang.ref.WeakReference

internal fun engineError(code: Int) = TUICommonDefine.Error.entries.firstOrNull { it.value == code } ?: TUICommonDefine.Error.FAILED

/** A store completion answered through an engine action callback. */
open class ActionCompletion(private val callback: TUIRoomDefine.ActionCallback?) : CompletionHandler {
    override fun onSuccess() { callback?.onSuccess() }
    override fun onFailure(code: Int, desc: String) { callback?.onError(engineError(code), desc) }
}

class AccountSecurityAction(callback: TUIRoomDefine.ActionCallback?) : ActionCompletion(callback)
class HostCancelCallback(callback: TUIRoomDefine.ActionCallback?) : ActionCompletion(callback)
class ApplicationCancelCallback(callback: TUIRoomDefine.ActionCallback?) : ActionCompletion(callback)
class KickOutCallback(callback: TUIRoomDefine.ActionCallback?) : ActionCompletion(callback)
class ConfirmDialog(callback: TUIRoomDefine.ActionCallback?) : ActionCompletion(callback)
class BridgeRequest(callback: TUIRoomDefine.ActionCallback?) : ActionCompletion(callback)
class ApplyForSeatCallback(callback: TUIRoomDefine.ActionCallback?) : ActionCompletion(callback)
class AcceptApplicationCallback(callback: TUIRoomDefine.ActionCallback?) : ActionCompletion(callback)
class RejectApplicationCallback(callback: TUIRoomDefine.ActionCallback?) : ActionCompletion(callback)
class AcceptBattleCallback(callback: TUIRoomDefine.ActionCallback?) : ActionCompletion(callback)
class RejectBattleCallback(callback: TUIRoomDefine.ActionCallback?) : ActionCompletion(callback)
class AcceptHostCallback(callback: TUIRoomDefine.ActionCallback?) : ActionCompletion(callback)
class RejectHostCallback(callback: TUIRoomDefine.ActionCallback?) : ActionCompletion(callback)
class OpenCameraCallback(callback: TUIRoomDefine.ActionCallback?) : ActionCompletion(callback)
class LiveSeiLayout(callback: TUIRoomDefine.ActionCallback?) : ActionCompletion(callback)
class Gender(callback: TUIRoomDefine.ActionCallback?) : ActionCompletion(callback)
class PassengerInfo(callback: TUIRoomDefine.ActionCallback?) : ActionCompletion(callback)

/** Unmuting through the seat store; on success the view's muted state is cleared. */
class PassengerType(private val view: LiveCoreViewDeprecated, callback: TUIRoomDefine.ActionCallback?) : ActionCompletion(callback) {
    override fun onSuccess() {
        (view.getCoreState()?.mediaState?.isMicrophoneMuted as? androidx.lifecycle.MutableLiveData<Boolean>)?.value = false
        super.onSuccess()
    }
}

class IdCardType(private val callback: TUILiveListManager.StopLiveCallback?) : CompletionHandler {
    override fun onSuccess() { callback?.onSuccess() }
    override fun onFailure(code: Int, desc: String) { callback?.onError(engineError(code), desc) }
}

class EmptyUserFollowDataSource(private val roomId: String, private val callback: TUILiveConnectionManager.ConnectionRequestCallback?) :
    CompletionHandler {
    override fun onSuccess() { callback?.onSuccess(mapOf(roomId to TUILiveConnectionManager.ConnectionCode.SUCCESS)) }
    override fun onFailure(code: Int, desc: String) { callback?.onError(engineError(code), desc) }
}

class BattleRequestCallback(private val callback: LiveCoreViewDefine.BattleRequestCallback?) : CompletionHandler {
    override fun onSuccess() { callback?.onSendRequestSuccess("") }
    override fun onFailure(code: Int, desc: String) { callback?.onError(engineError(code), desc) }
}

/** A live-info answer handed on as room info. */
open class RoomInfoAnswer(private val callback: TUIRoomDefine.GetRoomInfoCallback?) : TUILiveListManager.LiveInfoCallback {
    override fun onSuccess(liveInfo: TUILiveListManager.LiveInfo) {
        callback?.onSuccess(TUIRoomDefine.RoomInfo().apply {
            roomId = liveInfo.roomId; name = liveInfo.name; ownerId = liveInfo.ownerId; ownerName = liveInfo.ownerName
            ownerAvatarUrl = liveInfo.ownerAvatarUrl; createTime = liveInfo.createTime; seatMode = liveInfo.seatMode
            isSeatEnabled = liveInfo.isSeatEnabled; maxSeatCount = liveInfo.maxSeatCount; keepOwnerOnSeat = liveInfo.keepOwnerOnSeat
            isMessageDisableForAllUser = liveInfo.isMessageDisableForAllUser
        })
    }
    override fun onError(error: TUICommonDefine.Error, message: String) { callback?.onError(error, message) }
}

class CommentListResult(callback: TUIRoomDefine.GetRoomInfoCallback?) : RoomInfoAnswer(callback)
class CursorPageProcessor(callback: TUIRoomDefine.GetRoomInfoCallback?) : RoomInfoAnswer(callback)

class BattleObserverFilter(private val observer: LiveCoreViewDefine.BattleObserver) :
    (WeakReference<LiveCoreViewDefine.BattleObserver>) -> Boolean {
    override fun invoke(ref: WeakReference<LiveCoreViewDefine.BattleObserver>) = ref.get().let { it == null || it === observer }
}

class ConnectionObserverFilter(private val observer: LiveCoreViewDefine.ConnectionObserver) :
    (WeakReference<LiveCoreViewDefine.ConnectionObserver>) -> Boolean {
    override fun invoke(ref: WeakReference<LiveCoreViewDefine.ConnectionObserver>) = ref.get().let { it == null || it === observer }
}

class LiveCallbackHandler {
    var viewRef: WeakReference<LiveCoreViewDeprecated>? = null
    val battleObservers = mutableListOf<WeakReference<LiveCoreViewDefine.BattleObserver>>()
    val connectionObservers = mutableListOf<WeakReference<LiveCoreViewDefine.ConnectionObserver>>()
    var leftLiveID: String? = null
        private set
    fun onLiveLeave(liveID: String) { leftLiveID = liveID }
}

class CoreStateProvider {
    val state = LiveCoreViewDefine.CoreState()
    val subscribeAfterEnterRoomState = Job()
}

object LiveWidgetLayers {
    fun reset(view: LiveCoreView) { view.layoutBattleWidgetsLayerLayer.removeAllViews() }
}

object ClipboardProvider {
    private const val NO_ENGINE = "live engine not available"
    fun callExperimentalAPI(jsonStr: String) {}
    fun joinLive(view: LiveCoreViewDeprecated, roomId: String, callback: TUILiveListManager.LiveInfoCallback?) {
        callback?.onError(TUICommonDefine.Error.ROOM_ID_NOT_EXIST, NO_ENGINE)
    }
    fun startLive(view: LiveCoreViewDeprecated, liveInfo: TUILiveListManager.LiveInfo, callback: TUILiveListManager.LiveInfoCallback?) {
        callback?.onError(TUICommonDefine.Error.FAILED, NO_ENGINE)
    }
}
