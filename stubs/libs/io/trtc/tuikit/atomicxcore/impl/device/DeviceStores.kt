// Stand-in for AtomicXCore's (TUIKit) device store and its providers (outside SDK over the native RTC
// engine, not served): settings are kept in the device state; no camera, microphone or screen opens.
package io.trtc.tuikit.atomicxcore.impl.device

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.device.AudioEffectStore
import io.trtc.tuikit.atomicxcore.api.device.AudioRoute
import io.trtc.tuikit.atomicxcore.api.device.BaseBeautyStore
import io.trtc.tuikit.atomicxcore.api.device.DeviceError
import io.trtc.tuikit.atomicxcore.api.device.DeviceFocusOwner
import io.trtc.tuikit.atomicxcore.api.device.DeviceState
import io.trtc.tuikit.atomicxcore.api.device.DeviceStatus
import io.trtc.tuikit.atomicxcore.api.device.DeviceStore
import io.trtc.tuikit.atomicxcore.api.device.MirrorType
import io.trtc.tuikit.atomicxcore.api.device.NetworkInfo
import io.trtc.tuikit.atomicxcore.api.device.VideoQuality
import io.trtc.tuikit.atomicxcore.api.view.CameraView
import kotlinx.coroutines.flow.MutableStateFlow

/** The device store. */
internal class BridgeRequest private constructor() : DeviceStore() {
    private val microphone = MutableStateFlow(DeviceStatus.OFF)
    private val camera = MutableStateFlow(DeviceStatus.OFF)
    private val microphoneError = MutableStateFlow(DeviceError.NO_ERROR)
    private val cameraError = MutableStateFlow(DeviceError.NO_ERROR)
    private val captureVolume = MutableStateFlow(100)
    private val outputVolume = MutableStateFlow(100)
    private val front = MutableStateFlow(true)
    private val mirror = MutableStateFlow(MirrorType.AUTO)
    private val quality = MutableStateFlow(VideoQuality.QUALITY_720P)
    private val route = MutableStateFlow(AudioRoute.SPEAKERPHONE)
    private val screen = MutableStateFlow(DeviceStatus.OFF)
    private var focus = DeviceFocusOwner.NONE
    override val deviceState = DeviceState(
        microphone, microphoneError, captureVolume, MutableStateFlow(0), outputVolume, camera, cameraError,
        front, mirror, quality, route, screen, MutableStateFlow(NetworkInfo()),
    )

    override fun openLocalMicrophone(completion: CompletionHandler?) {
        microphoneError.value = DeviceError.NO_DEVICE_DETECTED
        completion?.onFailure(-1, "no microphone")
    }
    override fun closeLocalMicrophone() { microphone.value = DeviceStatus.OFF }
    override fun openLocalCamera(isFront: Boolean, completion: CompletionHandler?) {
        front.value = isFront
        cameraError.value = DeviceError.NO_DEVICE_DETECTED
        completion?.onFailure(-1, "no camera")
    }
    override fun closeLocalCamera() { camera.value = DeviceStatus.OFF }
    override fun switchCamera(isFront: Boolean) { front.value = isFront }
    override fun setCaptureVolume(volume: Int) { captureVolume.value = volume }
    override fun setOutputVolume(volume: Int) { outputVolume.value = volume }
    override fun switchMirror(mirrorType: MirrorType) { mirror.value = mirrorType }
    override fun updateVideoQuality(quality: VideoQuality) { this.quality.value = quality }
    override fun setAudioRoute(audioRoute: AudioRoute) { route.value = audioRoute }
    override fun startCameraTest(cameraView: CameraView, completion: CompletionHandler?) { completion?.onFailure(-1, "no camera") }
    override fun stopCameraTest() {}
    override fun startScreenShare() {}
    override fun stopScreenShare() { screen.value = DeviceStatus.OFF }
    override fun reset() {
        closeLocalMicrophone(); closeLocalCamera(); stopScreenShare()
        microphoneError.value = DeviceError.NO_ERROR; cameraError.value = DeviceError.NO_ERROR
    }
    override fun setFocus(owner: DeviceFocusOwner) { focus = owner }

    companion object {
        private val single by lazy { BridgeRequest() }
        fun getInstance(): DeviceStore = single
    }
}

object DeviceStoreProvider {
    fun getInstance() = BridgeRequest.getInstance()
}

internal class AudioEffectStoreProvider : AudioEffectStore() {
    companion object {
        private val single by lazy { AudioEffectStoreProvider() }
        fun getInstance(): AudioEffectStore = single
    }
}

internal class BaseBeautyStoreProvider : BaseBeautyStore() {
    companion object {
        private val single by lazy { BaseBeautyStoreProvider() }
        fun getInstance(): BaseBeautyStore = single
    }
}
