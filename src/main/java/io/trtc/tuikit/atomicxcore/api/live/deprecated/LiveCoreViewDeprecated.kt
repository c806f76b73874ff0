/*
 * Exposes an older, imperative live-streaming API on top of the store-based core. Each method
 * looks up the store it needs through getStore, forwards its arguments and usually wraps the
 * caller's callback in an adapter object. Most stores are cached under the current liveID, so
 * liveID has to be set before room-scoped calls are made, and a new liveID yields a fresh set of
 * store instances. Observer lists and leave notifications go through callbackHandler, and state
 * subscriptions go through coreStateProvider; the leave and stop methods tear both down before
 * asking LiveListStore to leave or end. The co-guest flags carry state from a seat request to its
 * termination, so the view can close only the devices that request opened.
 */
package io.trtc.tuikit.atomicxcore.api.live.deprecated

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.MutableLiveData
import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.extension.TUILiveBattleManager
import com.tencent.cloud.tuikit.engine.extension.TUILiveConnectionManager
import com.tencent.cloud.tuikit.engine.extension.TUILiveListManager
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine
import io.trtc.tuikit.atomicxcore.api.barrage.BarrageStore
import io.trtc.tuikit.atomicxcore.api.device.AudioEffectStore
import io.trtc.tuikit.atomicxcore.api.device.BaseBeautyStore
import io.trtc.tuikit.atomicxcore.api.device.DeviceStore
import io.trtc.tuikit.atomicxcore.api.device.MirrorType
import io.trtc.tuikit.atomicxcore.api.gift.GiftStore
import io.trtc.tuikit.atomicxcore.api.live.BattleConfig
import io.trtc.tuikit.atomicxcore.api.live.BattleStore
import io.trtc.tuikit.atomicxcore.api.live.CoGuestStore
import io.trtc.tuikit.atomicxcore.api.live.CoHostLayoutTemplate
import io.trtc.tuikit.atomicxcore.api.live.CoHostStore
import io.trtc.tuikit.atomicxcore.api.live.LikeStore
import io.trtc.tuikit.atomicxcore.api.live.LiveAudienceStore
import io.trtc.tuikit.atomicxcore.api.live.LiveListStore
import io.trtc.tuikit.atomicxcore.api.live.LiveSeatStore
import io.trtc.tuikit.atomicxcore.api.live.LiveSummaryStore
import io.trtc.tuikit.atomicxcore.api.view.LiveCoreView
import io.trtc.tuikit.atomicxcore.impl.barrage.BarrageStoreImpl
import io.trtc.tuikit.atomicxcore.impl.device.AudioEffectStoreProvider
import io.trtc.tuikit.atomicxcore.impl.device.BaseBeautyStoreProvider
import io.trtc.tuikit.atomicxcore.impl.device.DeviceStoreProvider
import io.trtc.tuikit.atomicxcore.impl.gift.GiftStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.BattleStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.CoGuestStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.CoHostStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.LikeStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.LiveAudienceStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.LiveListStoreProvider
import io.trtc.tuikit.atomicxcore.impl.live.LiveSeatStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.LiveSummaryStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.StoreRegistryProvider
import io.trtc.tuikit.atomicxcore.impl.view.live.AcceptApplicationCallback
import io.trtc.tuikit.atomicxcore.impl.view.live.AcceptBattleCallback
import io.trtc.tuikit.atomicxcore.impl.view.live.AcceptHostCallback
import io.trtc.tuikit.atomicxcore.impl.view.live.AccountSecurityAction
import io.trtc.tuikit.atomicxcore.impl.view.live.ApplicationCancelCallback
import io.trtc.tuikit.atomicxcore.impl.view.live.ApplyForSeatCallback
import io.trtc.tuikit.atomicxcore.impl.view.live.BattleObserverFilter
import io.trtc.tuikit.atomicxcore.impl.view.live.BattleRequestCallback
import io.trtc.tuikit.atomicxcore.impl.view.live.ClipboardProvider
import io.trtc.tuikit.atomicxcore.impl.view.live.CommentListResult
import io.trtc.tuikit.atomicxcore.impl.view.live.ConfirmDialog
import io.trtc.tuikit.atomicxcore.impl.view.live.ConnectionObserverFilter
import io.trtc.tuikit.atomicxcore.impl.view.live.CoreStateProvider
import io.trtc.tuikit.atomicxcore.impl.view.live.CursorPageProcessor
import io.trtc.tuikit.atomicxcore.impl.view.live.EmptyUserFollowDataSource
import io.trtc.tuikit.atomicxcore.impl.view.live.Gender
import io.trtc.tuikit.atomicxcore.impl.view.live.HostCancelCallback
import io.trtc.tuikit.atomicxcore.impl.view.live.IdCardType
import io.trtc.tuikit.atomicxcore.impl.view.live.KickOutCallback
import io.trtc.tuikit.atomicxcore.impl.view.live.LiveCallbackHandler
import io.trtc.tuikit.atomicxcore.impl.view.live.LiveSeiLayout
import io.trtc.tuikit.atomicxcore.impl.view.live.LiveWidgetLayers
import io.trtc.tuikit.atomicxcore.impl.view.live.OpenCameraCallback
import io.trtc.tuikit.atomicxcore.impl.view.live.PassengerInfo
import io.trtc.tuikit.atomicxcore.impl.view.live.PassengerType
import io.trtc.tuikit.atomicxcore.impl.view.live.RejectApplicationCallback
import io.trtc.tuikit.atomicxcore.impl.view.live.RejectBattleCallback
import io.trtc.tuikit.atomicxcore.impl.view.live.RejectHostCallback
import io.trtc.tuikit.atomicxcore.impl.view.live.BridgeRequest
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

/**
 * Abstract base for the live view. leaveLiveStream and stopLiveStream cast this to LiveCoreView,
 * so a subclass of any other type throws ClassCastException on those calls. The class-wide
 * DEPRECATION suppression lets it use deprecated engine types without warnings.
 */
@Suppress("DEPRECATION")
abstract class LiveCoreViewDeprecated @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Written only by setLocalVideoMuteImage. The engine is updated only when both placeholders
     * are non-null.
     */
    internal var bigPlaceholderBitmap: Bitmap? = null
    internal var smallPlaceholderBitmap: Bitmap? = null
    /**
     * Set by requestIntraRoomConnection and cleared by terminateIntraRoomConnection.
     * terminateIntraRoomConnection closes the camera or microphone only while its flag is still
     * true.
     */
    internal var coGuestAutoOpenCamera = false
    internal var coGuestAutoOpenMicrophone = false
    /**
     * Key that getStore uses for every room-scoped store. Stores created before this is assigned
     * stay cached under the default value and are not reused once it changes.
     */
    internal var liveID: String = ""
    /**
     * The handler holds the view only through a WeakReference, so registering the handler
     * elsewhere does not keep a detached view alive.
     */
    internal var callbackHandler = LiveCallbackHandler().apply {
        viewRef = WeakReference(this@LiveCoreViewDeprecated)
    }
    /**
     * Holds the state returned by getCoreState and the subscription that the leave and stop
     * methods cancel.
     */
    internal val coreStateProvider = CoreStateProvider()

    companion object {
        // Lives in the companion object, so one value is shared by every instance.
        // requestCrossRoomConnection picks HOST_DYNAMIC_GRID only when this equals that template's
        // value, and HOST_DYNAMIC_1V6 otherwise.
        var coHostTemplateId = 600
        @JvmStatic
        @Deprecated("")
        fun callExperimentalAPI(jsonStr: String) =
            ClipboardProvider.callExperimentalAPI(jsonStr)
    }

    @Deprecated("")
    fun cancelBattle(
        battleId: String,
        userIdList: List<String>,
        callback: TUIRoomDefine.ActionCallback?
    ) {
        // The callback is reached only through the AccountSecurityAction adapter, which is what
        // the battle store receives.
        val battleStore = getStore(BattleStore::class.java)
        battleStore.cancelBattleRequest(battleId, userIdList, AccountSecurityAction(callback))
    }

    @Deprecated("")
    fun cancelCrossRoomConnection(
        roomId: String,
        callback: TUIRoomDefine.ActionCallback?
    ) {
        val coHostStore = getStore(CoHostStore::class.java)
        // Cancels a pending host-connection request to roomId; the callback goes through the
        // HostCancelCallback adapter.
        coHostStore.cancelHostConnection(roomId, HostCancelCallback(callback))
    }

    @Deprecated("")
    fun cancelIntraRoomConnection(
        userId: String,
        callback: TUIRoomDefine.ActionCallback?
    ) {
        val coGuestStore = getStore(CoGuestStore::class.java)
        // The CoGuestStore call takes only the callback adapter, so the store decides which
        // application is cancelled.
        coGuestStore.cancelApplication(ApplicationCancelCallback(callback))
    }

    @Deprecated("")
    fun disconnectUser(
        userId: String,
        callback: TUIRoomDefine.ActionCallback?
    ) {
        val liveSeatStore = getStore(LiveSeatStore::class.java)
        // Removes the user from their seat through LiveSeatStore, which is scoped to the current
        // liveID.
        liveSeatStore.kickUserOutOfSeat(userId, KickOutCallback(callback))
    }

    @Deprecated("")
    fun enableMirror(enable: Boolean) {
        val deviceStore = getStore(DeviceStore::class.java)
        // Maps the boolean onto the two MirrorType values; no other mirror mode can be reached
        // through this method.
        deviceStore.switchMirror(if (enable) MirrorType.ENABLE else MirrorType.DISABLE)
    }

    @Deprecated("")
    fun joinLiveStream(roomId: String, callback: TUIRoomDefine.GetRoomInfoCallback?) {
        // This overload adapts a GetRoomInfoCallback via CommentListResult, while the overload
        // below passes a LiveInfoCallback straight through.
        ClipboardProvider.joinLive(this, roomId, CommentListResult(callback))
    }

    @Deprecated("")
    fun joinLiveStream(roomId: String, callback: TUILiveListManager.LiveInfoCallback?) {
        ClipboardProvider.joinLive(this, roomId, callback)
    }

    @Deprecated("")
    fun leaveLiveStream(callback: TUIRoomDefine.ActionCallback?) {
        // Notifies listeners with the current liveID before anything is torn down, then cancels
        // the post-enter subscription so state updates stop before the room is left.
        callbackHandler.onLiveLeave(liveID)
        coreStateProvider.subscribeAfterEnterRoomState.cancel()
        val liveListStore = getStore(LiveListStore::class.java)
        val view = this as LiveCoreView
        // Resets widget layers and clears the battle widget layer before leaving, so no overlays
        // from this room remain on the view.
        LiveWidgetLayers.reset(view)
        view.layoutBattleWidgetsLayerLayer.removeAllViews()
        (liveListStore.leaveLive(ConfirmDialog(callback)))
    }

    @Deprecated("")
    fun muteMicrophone() {
        val liveSeatStore = getStore(LiveSeatStore::class.java)
        // Mutes through the seat store, then writes true into the exposed state directly. The cast
        // throws if that LiveData is not a MutableLiveData.
        liveSeatStore.muteMicrophone()
        (coreStateProvider.state.mediaState.isMicrophoneMuted as MutableLiveData<Boolean>).value = true
    }

    @Deprecated("")
    fun registerBattleObserver(observer: LiveCoreViewDefine.BattleObserver) {
        // Observers are held weakly, so a caller must keep its own reference for events to keep
        // arriving. Registering the same observer twice adds two entries.
        callbackHandler.battleObservers.add(WeakReference(observer))
    }

    @Deprecated("")
    fun registerConnectionObserver(observer: LiveCoreViewDefine.ConnectionObserver) {
        callbackHandler.connectionObservers.add(WeakReference(observer))
    }

    @Deprecated("")
    fun requestBattle(
        config: TUILiveBattleManager.BattleConfig,
        userIdList: List<String>,
        timeout: Int,
        callback: LiveCoreViewDefine.BattleRequestCallback?
    ) {
        val battleStore = getStore(BattleStore::class.java)
        // Copies duration, needResponse and extensionInfo from the engine's BattleConfig into the
        // store's BattleConfig; no other fields are carried over.
        battleStore.requestBattle(
            BattleConfig(config.duration, config.needResponse, config.extensionInfo),
            userIdList,
            timeout,
            BattleRequestCallback(callback)
        )
    }

    @Deprecated("")
    fun requestCrossRoomConnection(
        roomId: String,
        timeout: Int,
        callback: TUILiveConnectionManager.ConnectionRequestCallback?
    ) {
        val coGuestStore = getStore(CoGuestStore::class.java)
        // Cross-room requests are refused while the co-guest state shows any applicant or invitee,
        // or more than one connected user. For example, a connected list of size 1 with empty
        // applicant and invitee lists passes, while a connected list of size 2 is rejected with
        // ALREADY_IN_SEAT.
        if(coGuestStore.coGuestState.applicants.value.isNotEmpty()
            || coGuestStore.coGuestState.invitees.value.isNotEmpty()
            || coGuestStore.coGuestState.connected.value.size > 1) {
            callback?.onError(
                TUICommonDefine.Error.ALREADY_IN_SEAT,
                "Cross-room connections are not allowed when there are viewers connected in the room"
            )
            return
        }
        val coHostStore = getStore(CoHostStore::class.java)
        val layoutTemplate = CoHostLayoutTemplate.HOST_DYNAMIC_GRID
        // Under the default coHostTemplateId the choice depends on whether HOST_DYNAMIC_GRID.value
        // matches it. Assigning any other value to coHostTemplateId switches every later request
        // to HOST_DYNAMIC_1V6.
        val layoutTemplateId: CoHostLayoutTemplate = if(layoutTemplate.value == coHostTemplateId){
            layoutTemplate
        } else {
            CoHostLayoutTemplate.HOST_DYNAMIC_1V6
        }
        // The connection callback is wrapped in EmptyUserFollowDataSource together with roomId
        // before being handed to the store.
        coHostStore.requestHostConnection(
            roomId,
            layoutTemplateId,
            timeout,
            "",
            EmptyUserFollowDataSource(roomId, callback)
        )
    }

    @Deprecated("")
    fun requestIntraRoomConnection(
        userId: String,
        timeout: Int,
        openCamera: Boolean,
        callback: TUIRoomDefine.ActionCallback?
    ) {
        // The flags are set before applying, so a later terminateIntraRoomConnection knows to
        // close the microphone, and the camera when openCamera was true.
        coGuestAutoOpenMicrophone = true
        coGuestAutoOpenCamera = openCamera
        val coGuestStore = getStore(CoGuestStore::class.java)
        // A seat index of -1 is passed, and openCamera is sent as the string "true" or "false".
        coGuestStore.applyForSeat(-1, timeout, openCamera.toString(), BridgeRequest(callback))
        // onSuccess is invoked as soon as the application is issued, without waiting for the
        // host's answer.
        callback?.onSuccess()
    }

    @Deprecated("")
    fun requestIntraRoomConnection(
        userId: String,
        index: Int,
        timeout: Int,
        open: Boolean,
        callback: TUIRoomDefine.ActionCallback?
    ) {
        coGuestAutoOpenMicrophone = true
        coGuestAutoOpenCamera = open
        val coGuestStore = getStore(CoGuestStore::class.java)
        // Same flow as the overload above, but with the caller's seat index and the
        // ApplyForSeatCallback adapter.
        coGuestStore.applyForSeat(index, timeout, open.toString(), ApplyForSeatCallback(callback))
        callback?.onSuccess()
    }

    @Deprecated("This operation requires opening the camera and microphone. You need to have camera and microphone permissions before calling")
    fun respondIntraRoomConnection(
        userId: String,
        isAccepted: Boolean,
        callback: TUIRoomDefine.ActionCallback?
    ) {
        val coGuestStore = getStore(CoGuestStore::class.java)
        // The accept and reject branches use different adapters, so each store call reports
        // through its own wrapper around the same callback.
        if (isAccepted) {
            coGuestStore.acceptApplication(userId, AcceptApplicationCallback(callback))
        } else {
            coGuestStore.rejectApplication(userId, RejectApplicationCallback(callback))
        }
    }

    @Deprecated("")
    fun respondToBattle(
        battleId: String,
        isAccepted: Boolean,
        callback: TUIRoomDefine.ActionCallback?
    ) {
        val battleStore = getStore(BattleStore::class.java)
        // Accepting or rejecting applies to battleId in the battle store cached for the current
        // liveID.
        if (isAccepted) {
            battleStore.acceptBattle(battleId, AcceptBattleCallback(callback))
        } else {
            battleStore.rejectBattle(battleId, RejectBattleCallback(callback))
        }
    }

    @Deprecated("")
    fun respondToCrossRoomConnection(
        roomId: String,
        isAccepted: Boolean,
        callback: TUIRoomDefine.ActionCallback?
    ) {
        val coHostStore = getStore(CoHostStore::class.java)
        // Accept or reject the host connection from roomId, each through its own adapter.
        if (isAccepted) {
            coHostStore.acceptHostConnection(roomId, AcceptHostCallback(callback))
        } else {
            coHostStore.rejectHostConnection(roomId, RejectHostCallback(callback))
        }
    }

    @Deprecated("")
    fun setLayoutMode(
        layoutModel: LiveCoreViewDefine.LayoutMode,
        showEmptySeat: Boolean,
        layoutJson: String
    ) {
    }

    @Deprecated("")
    fun setLocalVideoMuteImage(bigBitmap: Bitmap?, smallBitmap: Bitmap?) {
        // Both bitmaps are stored even when one is null, but the engine is updated only when both
        // are present.
        bigPlaceholderBitmap = bigBitmap
        smallPlaceholderBitmap = smallBitmap
        val coHostState = coreStateProvider.state.coHostState
        // A missing list counts as size 0. With a co-host list of size 2 the small image is
        // chosen; with both lists at size 1 or below the big image is used.
        val hostInRoom = (coHostState.connectedUserList.value?.size ?: 0) > 1
        val coGuestState = coreStateProvider.state.coGuestState
        val guestInRoom = (coGuestState.connectedUserList.value?.size ?: 0) > 1
        val inRoom = hostInRoom || guestInRoom
        val bigImage = bigPlaceholderBitmap
        val smallImage = smallPlaceholderBitmap
        // The big placeholder is used while nobody else is connected
        if (bigImage != null && smallImage != null) {
            TUIRoomEngine.sharedInstance()
                .setLocalVideoMuteImage(if (inRoom) smallImage else bigImage)
        }
    }

    @Deprecated("")
    fun startCamera(useFrontCamera: Boolean, callback: TUIRoomDefine.ActionCallback?) {
        // Opens the front or back camera through the shared DeviceStore, reporting through the
        // OpenCameraCallback adapter.
        val deviceStore = getStore(DeviceStore::class.java)
        deviceStore.openLocalCamera(useFrontCamera, OpenCameraCallback(callback))
    }

    @Deprecated("")
    fun startLiveStream(
        roomInfo: TUIRoomDefine.RoomInfo,
        callback: TUIRoomDefine.GetRoomInfoCallback?
    ) {
        // Copies the room fields one by one into a new LiveInfo. categoryList is set to an empty
        // list, and any LiveInfo field not copied here keeps its default.
        val liveInfo = TUILiveListManager.LiveInfo()
        liveInfo.roomId = roomInfo.roomId
        liveInfo.ownerId = roomInfo.ownerId
        liveInfo.ownerName = roomInfo.ownerName
        liveInfo.ownerAvatarUrl = roomInfo.ownerAvatarUrl
        liveInfo.name = roomInfo.name
        liveInfo.isMessageDisableForAllUser = roomInfo.isMessageDisableForAllUser
        liveInfo.isSeatEnabled = roomInfo.isSeatEnabled
        liveInfo.keepOwnerOnSeat = roomInfo.keepOwnerOnSeat
        liveInfo.maxSeatCount = roomInfo.maxSeatCount
        liveInfo.seatMode = roomInfo.seatMode
        liveInfo.createTime = roomInfo.createTime
        liveInfo.categoryList = listOf()
        ClipboardProvider.startLive(this, liveInfo, CursorPageProcessor(callback))
    }

    @Deprecated("")
    fun startLiveStream(
        liveInfo: TUILiveListManager.LiveInfo,
        callback: TUILiveListManager.LiveInfoCallback?
    ) {
        // Passes the LiveInfo and callback through without adaptation.
        ClipboardProvider.startLive(this, liveInfo, callback)
    }

    @Deprecated("")
    fun startMicrophone(callback: TUIRoomDefine.ActionCallback?) {
        val deviceStore = getStore(DeviceStore::class.java)
        // Opens the microphone through the shared DeviceStore; the callback is wrapped in
        // LiveSeiLayout.
        deviceStore.openLocalMicrophone(LiveSeiLayout(callback))
    }

    @Deprecated("")
    fun stopCamera() {
        val deviceStore = getStore(DeviceStore::class.java)
        // Closes the camera directly; terminateIntraRoomConnection also reaches this method.
        deviceStore.closeLocalCamera()
    }

    @Deprecated("")
    fun stopLiveStream(callback: TUIRoomDefine.ActionCallback?) {
        // Same teardown order as leaveLiveStream, notification first and then subscription cancel
        // and layer reset, but the battle widget layer is not cleared on this path.
        callbackHandler.onLiveLeave(liveID)
        coreStateProvider.subscribeAfterEnterRoomState.cancel()
        val liveListStore = getStore(LiveListStore::class.java)
        LiveWidgetLayers.reset(this as LiveCoreView)
        (liveListStore.endLive(Gender(callback)))
    }

    @Deprecated("")
    fun stopLiveStream(callback: TUILiveListManager.StopLiveCallback?) {
        callbackHandler.onLiveLeave(liveID)
        coreStateProvider.subscribeAfterEnterRoomState.cancel()
        val liveListStore = getStore(LiveListStore::class.java)
        LiveWidgetLayers.reset(this as LiveCoreView)
        // This overload wraps a StopLiveCallback in IdCardType, while the one above wraps an
        // ActionCallback in Gender.
        liveListStore.endLive(IdCardType(callback))
    }

    @Deprecated("")
    fun stopMicrophone() {
        val deviceStore = getStore(DeviceStore::class.java)
        // Closes the microphone; terminateIntraRoomConnection calls this only while
        // coGuestAutoOpenMicrophone is set.
        deviceStore.closeLocalMicrophone()
    }

    @Deprecated("")
    fun switchCamera(isFront: Boolean) {
        val deviceStore = getStore(DeviceStore::class.java)
        // Switches between front and back camera through the shared DeviceStore.
        deviceStore.switchCamera(isFront)
    }

    @Deprecated("")
    fun terminateBattle(battleId: String, callback: TUIRoomDefine.ActionCallback?) {
        val battleStore = getStore(BattleStore::class.java)
        // Leaves the battle through the battle store, reporting through the PassengerInfo adapter.
        battleStore.exitBattle(battleId, PassengerInfo(callback))
    }

    @Deprecated("")
    fun terminateCrossRoomConnection() {
        val coHostStore = getStore(CoHostStore::class.java)
        // Passes null as the callback, so the caller gets no result for this exit.
        coHostStore.exitHostConnection(null)
    }

    @Deprecated("")
    fun terminateIntraRoomConnection() {
        // Resetting each flag after closing means a second call does not close devices again,
        // unless another seat request has set the flags since.
        if(coGuestAutoOpenCamera) {
            stopCamera()
            coGuestAutoOpenCamera = false
        }
        if(coGuestAutoOpenMicrophone) {
            stopMicrophone()
            coGuestAutoOpenMicrophone = false
        }
        val coGuestStore = getStore(CoGuestStore::class.java)
        // Leaves the seat through CoGuestStore with no callback, after the devices have been
        // closed.
        coGuestStore.disconnect(null)
    }

    @Deprecated("")
    fun unmuteMicrophone(callback: TUIRoomDefine.ActionCallback?) {
        val liveSeatStore = getStore(LiveSeatStore::class.java)
        // The adapter also receives this view, so it can act on the view when the unmute
        // completes.
        liveSeatStore.unmuteMicrophone(PassengerType(this, callback))
    }

    @Deprecated("")
    fun unregisterBattleObserver(observer: LiveCoreViewDefine.BattleObserver) {
        // removeAll drops every weak entry the filter matches, so duplicates registered earlier
        // are removed in one call.
        callbackHandler.battleObservers.removeAll(BattleObserverFilter(observer))
    }

    @Deprecated("")
    fun unregisterConnectionObserver(observer: LiveCoreViewDefine.ConnectionObserver) {
        callbackHandler.connectionObservers.removeAll(ConnectionObserverFilter(observer))
    }

    @Deprecated("")
    fun getCoreState(): LiveCoreViewDefine.CoreState? {
        // Always returns the provider's state object, even though the return type is nullable.
        return coreStateProvider.state
    }

    // Device and live-list stores are shared singletons; all other stores are cached per live ID
    @Suppress("UNCHECKED_CAST")
    private fun <T : Any> getStore(type: Class<T>): T {
        // Dispatches on the class name string, so a Class object is matched only when its name
        // matches one of the listed store types exactly.
        val storeMapping = StoreRegistryProvider.getInstance()
        val store = when(type.name) {
            AudioEffectStore::class.java.name ->
                AudioEffectStoreProvider.getInstance()

            BaseBeautyStore::class.java.name ->
                BaseBeautyStoreProvider.getInstance()

            DeviceStore::class.java.name ->
                DeviceStoreProvider.getInstance()

            LiveListStore::class.java.name ->
                LiveListStoreProvider.getInstance()

            else -> {
                // liveID is read once, so the outer and inner lookups and the new store all use
                // the same key during this call.
                var liveId = liveID
                storeMapping.logger.log(1, "getStore ${type.name} liveID is empty")
                // The per-live map is a ConcurrentHashMap. Two getStore(BattleStore) calls under
                // one liveID return the same BattleStoreImpl, while a new liveID creates a new
                // instance.
                val storeKey: MutableMap<String, Any> =
                    storeMapping.storesByLiveId.getOrPut(liveId) { ConcurrentHashMap() }
                // getOrPut creates a store only on the first request for its type under this
                // liveID; later calls return the cached object.
                storeKey.getOrPut(type.name) {
                    when (type.name) {
                        BarrageStore::class.java.name ->
                            BarrageStoreImpl(liveId)

                        BattleStore::class.java.name ->
                            BattleStoreImpl(liveId)

                        CoGuestStore::class.java.name ->
                            CoGuestStoreImpl(liveId)

                        CoHostStore::class.java.name ->
                            CoHostStoreImpl(liveId)

                        GiftStore::class.java.name ->
                            GiftStoreImpl(liveId)

                        LikeStore::class.java.name ->
                            LikeStoreImpl(liveId)

                        LiveAudienceStore::class.java.name ->
                            LiveAudienceStoreImpl(liveId)

                        LiveSeatStore::class.java.name ->
                            LiveSeatStoreImpl(liveId)

                        LiveSummaryStore::class.java.name ->
                            LiveSummaryStoreImpl(liveId)

                        else -> throw Exception("type is not supported")
                    }
                } as T
            }
        }

        // type.cast throws ClassCastException if the cached object is not of the requested type;
        // the NullPointerException branch covers a null result from the cast.
        return type.cast(store) ?:
        throw NullPointerException("null cannot be cast to non-null type ${type.name}")
    }
}
