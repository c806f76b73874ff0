package io.trtc.tuikit.atomicxcore.api.device

import kotlinx.coroutines.flow.StateFlow

/**
 * Device state holder for local audio/video devices and network status.
 */
data class DeviceState(
    /** Local microphone status. */
    val microphoneStatus: StateFlow<DeviceStatus>,
    /** Latest local microphone error. */
    val microphoneLastError: StateFlow<DeviceError>,
    /** Microphone capture volume. */
    val captureVolume: StateFlow<Int>,
    /** Current microphone pickup volume. */
    val currentMicVolume: StateFlow<Int>,
    /** Playback output volume. */
    val outputVolume: StateFlow<Int>,

    /** Local camera status. */
    val cameraStatus: StateFlow<DeviceStatus>,
    /** Latest local camera error. */
    val cameraLastError: StateFlow<DeviceError>,
    /** Whether the camera is the front-facing camera. */
    val isFrontCamera: StateFlow<Boolean>,
    /** Camera mirror mode. */
    val localMirrorType: StateFlow<MirrorType>,
    /** Camera video quality. */
    val localVideoQuality: StateFlow<VideoQuality>,

    /** Current audio route. */
    val currentAudioRoute: StateFlow<AudioRoute>,
    /** Screen share status. */
    val screenStatus: StateFlow<DeviceStatus>,
    /** Network info. */
    val networkInfo: StateFlow<NetworkInfo>
)
