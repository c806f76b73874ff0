package io.trtc.tuikit.atomicxcore.api.device

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.barrage.BarrageStore
import io.trtc.tuikit.atomicxcore.api.gift.GiftStore
import io.trtc.tuikit.atomicxcore.api.live.BattleStore
import io.trtc.tuikit.atomicxcore.api.live.CoGuestStore
import io.trtc.tuikit.atomicxcore.api.live.CoHostStore
import io.trtc.tuikit.atomicxcore.api.live.LikeStore
import io.trtc.tuikit.atomicxcore.api.live.LiveAudienceStore
import io.trtc.tuikit.atomicxcore.api.live.LiveListStore
import io.trtc.tuikit.atomicxcore.api.live.LiveSeatStore
import io.trtc.tuikit.atomicxcore.api.live.LiveSummaryStore
import io.trtc.tuikit.atomicxcore.api.view.CameraView
import io.trtc.tuikit.atomicxcore.impl.barrage.BarrageStoreImpl
import io.trtc.tuikit.atomicxcore.impl.device.AudioEffectStoreProvider
import io.trtc.tuikit.atomicxcore.impl.device.BaseBeautyStoreProvider
import io.trtc.tuikit.atomicxcore.impl.device.BridgeRequest
import io.trtc.tuikit.atomicxcore.impl.gift.GiftStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.BattleStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.CoGuestStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.CoHostStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.DraftChangeNotifier
import io.trtc.tuikit.atomicxcore.impl.live.ErrorMapper
import io.trtc.tuikit.atomicxcore.impl.live.LikeStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.LiveAudienceStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.LiveSeatStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.LiveSummaryStoreImpl

import java.util.concurrent.ConcurrentHashMap

/**
 * Local audio/video device store.
 *
 * All state is exposed through [deviceState].
 */
abstract class DeviceStore {
    /**
     * Each field is a StateFlow, so a new collector gets the current value at once and then only
     * changes to a different value.
     */
    abstract val deviceState: DeviceState

    /**
     * Opens the local microphone.
     *
     * @param completion Completion callback.
     */
    abstract fun openLocalMicrophone(completion: CompletionHandler?)

    /**
     * Closes the local microphone.
     */
    abstract fun closeLocalMicrophone()

    /**
     * Opens the local camera.
     *
     * @param isFront true to use the front camera, false to use the rear camera
     * @param completion Completion callback.
     */
    abstract fun openLocalCamera(isFront: Boolean, completion: CompletionHandler?)

    /**
     * Closes the local camera.
     */
    abstract fun closeLocalCamera()

    /**
     * Switches between the front and rear cameras.
     *
     * @param isFront true to switch to the front camera, false to switch to the rear camera
     */
    abstract fun switchCamera(isFront: Boolean)

    /**
     * Sets audio capture volume.
     *
     * @param volume Audio capture volume
     */
    abstract fun setCaptureVolume(volume: Int)

    /**
     * Sets playback output volume.
     *
     * @param volume Playback output volume
     */
    abstract fun setOutputVolume(volume: Int)

    /**
     * Sets the camera mirror mode.
     *
     * @param mirrorType Device mirror mode
     */
    abstract fun switchMirror(mirrorType: MirrorType)

    /**
     * Updates the camera video quality.
     *
     * @param quality Unified device video quality
     */
    abstract fun updateVideoQuality(quality: VideoQuality)

    /**
     * Switches the audio output route.
     *
     * @param audioRoute Device audio route
     */
    abstract fun setAudioRoute(audioRoute: AudioRoute)

    /**
     * Starts a local camera preview in the given view.
     *
     * @param cameraView Local preview view
     * @param completion Completion callback
     */
    abstract fun startCameraTest(cameraView: CameraView, completion: CompletionHandler?)

    /**
     * Stops the local camera preview.
     */
    abstract fun stopCameraTest()

    /**
     * Starts screen sharing.
     */
    abstract fun startScreenShare()

    /**
     * Stops screen sharing.
     */
    abstract fun stopScreenShare()

    /**
     * Resets all device resources.
     */
    abstract fun reset()

    /**
     * Internal focus switch.
     *
     * @param owner Focus owner
     */
    internal abstract fun setFocus(owner: DeviceFocusOwner)

    companion object {

        /**
         * Returns the shared device store.
         */
        @JvmStatic
        fun shared(): DeviceStore {
            // The registry supplies the logger and the per-live store map used by the last branch.
            val registry = DraftChangeNotifier.getInstance()
            // Branches compare fully qualified class names, and the first matching branch decides
            // which singleton is returned.
            return if (DeviceStore::class.java.name == AudioEffectStore::class.java.name) {
                AudioEffectStoreProvider.getInstance() as DeviceStore
            } else if (DeviceStore::class.java.name == BaseBeautyStore::class.java.name) {
                BaseBeautyStoreProvider.getInstance() as DeviceStore
            } else if (DeviceStore::class.java.name == DeviceStore::class.java.name) {
                // The cast throws ClassCastException if the returned instance is not a
                // DeviceStore.
                BridgeRequest.getInstance() as DeviceStore
            } else if (DeviceStore::class.java.name == LiveListStore::class.java.name) {
                ErrorMapper.getInstance() as DeviceStore
            } else {
                // No liveID is passed to this call, so the store is filed under the empty-string
                // key and this is logged at level 1.
                registry.logger.log(1, "getStore " + DeviceStore::class.java.name + " liveID is empty")
                // Per-live stores are keyed by liveID, then by store class name
                val liveStores = registry.stores.getOrPut("") { ConcurrentHashMap() }
                val key = DeviceStore::class.java.name
                // The factory runs only when no store is registered under this class name. Later
                // calls get the same instance. An unsupported name throws, and nothing is stored.
                liveStores.getOrPut(key) {
                    when (key) {
                        BarrageStore::class.java.name -> BarrageStoreImpl("")
                        BattleStore::class.java.name -> BattleStoreImpl("")
                        CoGuestStore::class.java.name -> CoGuestStoreImpl("")
                        CoHostStore::class.java.name -> CoHostStoreImpl("")
                        GiftStore::class.java.name -> GiftStoreImpl("")
                        LikeStore::class.java.name -> LikeStoreImpl("")
                        LiveAudienceStore::class.java.name -> LiveAudienceStoreImpl("")
                        LiveSeatStore::class.java.name -> LiveSeatStoreImpl("")
                        LiveSummaryStore::class.java.name -> LiveSummaryStoreImpl("")
                        else -> throw Exception("type is not supported")
                    }
                } as DeviceStore
            }
        }
    }
}
