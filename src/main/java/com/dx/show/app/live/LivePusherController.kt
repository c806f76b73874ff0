/*
 * Wraps one Aliyun AlivcLivePusher. The init block configures it at the highest capture quality
 * the device supports, and the class exposes state, error, preview-started and network-notice
 * streams. Control calls (preview, push, mute, camera switch) run inside guards that turn
 * exceptions into an ERROR state plus an error event. SDK callbacks are matched against the
 * current pusher by identity under this object's lock, so callbacks that arrive after release do
 * nothing. In STANDARD rooms that are not audio-only, adaptive logic on a main-thread scope lowers
 * resolution on poor uplink, raises it after sustained healthy statistics, and accepts each change
 * only once encoder statistics show the new size. Release runs once: it detaches the pusher,
 * cancels the control scope, clears the views, closes the channels and starts one IO job that
 * stops, unpreviews and destroys the native pusher.
 */
package com.dx.show.app.live

import android.content.Context
import android.os.Looper
import android.os.SystemClock
import android.view.SurfaceHolder
import android.view.ViewGroup
import android.widget.FrameLayout
import app.logging.CrashLogger
import com.alivc.live.annotations.AlivcLiveMode
import com.alivc.live.pusher.AlivcFpsEnum
import com.alivc.live.pusher.AlivcLiveBase
import com.alivc.live.pusher.AlivcLiveBaseListener
import com.alivc.live.pusher.AlivcLivePushCameraTypeEnum
import com.alivc.live.pusher.AlivcLivePushConfig
import com.alivc.live.pusher.AlivcLivePushConstants
import com.alivc.live.pusher.AlivcLivePushError
import com.alivc.live.pusher.AlivcLivePushErrorListener
import com.alivc.live.pusher.AlivcLivePushInfoListener
import com.alivc.live.pusher.AlivcLivePushNetworkListener
import com.alivc.live.pusher.AlivcLivePushStatsInfo
import com.alivc.live.pusher.AlivcLivePusher
import com.alivc.live.pusher.AlivcPreviewDisplayMode
import com.alivc.live.pusher.AlivcPreviewOrientationEnum
import com.alivc.live.pusher.AlivcQualityModeEnum
import com.alivc.live.pusher.AlivcResolutionEnum
import com.dx.show.app.data.model.entities.LiveRoomMode
import java.util.concurrent.CancellationException
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow

/**
 * 阿里云直播推流引擎的生命周期包装器。
 */
class LivePusherController private constructor(
    context: Context,
    private val previewContainer: FrameLayout,
    private val mode: LiveRoomMode,
    private val audioOnly: Boolean = false,
    private val capabilities: DeviceCapabilities
) {
    /**
     * A resolution change already handed to changeResolution but not yet seen in encoder
     * statistics. `from` is the quality at request time. `reason` decides the notice shown on
     * confirmation: NETWORK_DOWN while the network is still poor gives PUSH_QUALITY_REDUCED, and
     * anything else clears the notice.
     */
    data class PendingQuality(
        val from: CaptureQuality,
        val to: CaptureQuality,
        val reason: QualityReason
    )

    /**
     * CAMERA comes from switchCamera, NETWORK_DOWN from the two downgrade paths, and NETWORK_UP
     * from scheduleRecovery.
     */
    enum class QualityReason { NETWORK_DOWN, NETWORK_UP, CAMERA }

    companion object {
        private const val TAG = "LivePusherController"
        /**
         * Shared by every controller. The SupervisorJob keeps one failed release from cancelling
         * the others. Because this scope lives outside controlScope, native cleanup still runs
         * after release has cancelled controlScope.
         */
        private val releaseScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

        /**
         * Audio-only rooms skip capability loading and pass empty camera lists. Any Exception
         * thrown while loading capabilities or constructing is logged and returned as a failed
         * Result. This includes the error() raised when a video room has no usable quality.
         * CancellationException is rethrown so the caller's cancellation still propagates.
         */
        suspend fun create(
            context: Context,
            previewContainer: FrameLayout,
            mode: LiveRoomMode,
            audioOnly: Boolean = false
        ): Result<LivePusherController> = try {
            val capabilities = if (audioOnly) {
                DeviceCapabilities(emptyList(), emptyList())
            } else {
                DeviceCapabilities.load(context.applicationContext)
            }
            Result.success(LivePusherController(context, previewContainer, mode, audioOnly, capabilities))
        } catch (throwable: CancellationException) {
            throw throwable
        } catch (throwable: Exception) {
            CrashLogger.error(TAG, "Failed to initialize Aliyun live pusher: mode=$mode", throwable)
            Result.failure(throwable)
        }
    }

    private val appContext = context.applicationContext
    /**
     * Starts on the front camera when the capabilities list any front entry, otherwise on the back
     * camera. It is flipped only after the pusher's switchCamera call has returned.
     */
    private var frontCamera = capabilities.front.isNotEmpty()
    private var qualityPolicy = QualitySelector(capabilities.qualities(frontCamera))
    /**
     * The quality this controller believes the encoder is using. It starts at the highest
     * supported quality. When there is none, audio-only rooms fall back to a fixed value, and
     * video rooms throw IllegalStateException, which create turns into a failure.
     */
    private var currentQuality = qualityPolicy.highest()
        ?: if (audioOnly) CaptureQuality(480, 30) else
            error("当前摄像头或编码器不支持直播所需的画质与帧率")
    /**
     * Checked by handleNetworkPoor, handleNetworkRecovery, handleStatistics, requestQuality and
     * sendNetworkSignal, so LINK_MIC and audio-only rooms never adapt quality or send network
     * signals.
     */
    private val adaptiveEnabled = mode == LiveRoomMode.STANDARD && !audioOnly
    /**
     * Main.immediate runs callback handlers and quality timers on the main thread. The handler
     * logs exceptions from launched jobs instead of letting them crash, and the SupervisorJob
     * keeps one failed job from cancelling its siblings.
     */
    private val controlScope = CoroutineScope(
        SupervisorJob() + Dispatchers.Main.immediate +
            CoroutineExceptionHandler { _, throwable ->
                CrashLogger.error(TAG, "Live push quality callback failed", throwable)
            }
    )
    /**
     * Together with pushRequested, a live pusher and the PLAYING state, this decides keepScreenOn
     * in updateKeepScreenOn.
     */
    private var pageVisible = false
    private var pushRequested = false
    private val _networkNotice = MutableStateFlow(NetworkNotice.NONE)
    val networkNotice: StateFlow<NetworkNotice> = _networkNotice.asStateFlow()

    private var pendingQuality: PendingQuality? = null
    private var recoveryJob: Job? = null
    private var downgradeJob: Job? = null
    private var qualityTimeoutJob: Job? = null
    /**
     * elapsedRealtime of the last accepted statistics. A delayed recovery only proceeds if this is
     * at most 4 s old when its timer fires.
     */
    private var lastStatisticsAt = 0L
    /**
     * Kept from the latest statistics. A queue of at least 30 triggers a downgrade while the
     * network is poor; a queue of at most 3 together with an fps of at least 27 counts as healthy
     * for recovery.
     */
    private var lastUploadQueue = 0
    private var lastUploadFps = 0
    private var networkPoor = false
    /**
     * Set when the network recovers while quality is at, or heading to, resolution 480. It lets
     * scheduleRecovery step up from 480 at once; without it, recovery at 480 does not happen.
     */
    private var emergencyRecoveryRequested = false
    /**
     * Throttles unforced network signals to one per 2 s.
     */
    private var lastSignalAt = 0L
    /**
     * Set by every requestQuality attempt. Downgrades wait until 6 s have passed since this time.
     */
    private var lastQualityChangeAt = 0L
    /**
     * Assigned once, under the lock, by the first release. Later calls reuse it instead of
     * starting a second native cleanup.
     */
    private var releaseJob: Job? = null

    /**
     * Non-null until scheduleRelease clears it under the lock. isCurrent compares callback pushers
     * against this field by identity.
     */
    private var pusher: AlivcLivePusher? = AlivcLivePusher()
    private val _state = MutableStateFlow(PlayerState.IDLE)
    val state: StateFlow<PlayerState> = _state.asStateFlow()
    /**
     * BUFFERED so trySend from callbacks does not suspend. When the buffer is full, or the channel
     * was closed by release, the event is dropped and only a warning is logged.
     */
    private val errorChannel = Channel<Throwable>(Channel.BUFFERED)
    val errors: Flow<Throwable> = errorChannel.receiveAsFlow()
    /**
     * CONFLATED keeps just the latest signal, so trySend only fails once release has closed the
     * channel.
     */
    private val previewStartedChannel = Channel<Unit>(Channel.CONFLATED)
    val previewStarted: Flow<Unit> = previewStartedChannel.receiveAsFlow()

    /**
     * SDK and system errors are both wrapped as IllegalStateException carrying the error's text.
     * They are reported on the callback's thread rather than through controlScope.
     */
    private val pushErrorListener = object : AlivcLivePushErrorListener {
        override fun onSDKError(pusher: AlivcLivePusher, error: AlivcLivePushError) {
            if (!isCurrent(pusher)) return
            reportError(IllegalStateException(error.toString()))
        }

        override fun onSystemError(pusher: AlivcLivePusher, error: AlivcLivePushError) {
            if (!isCurrent(pusher)) return
            reportError(IllegalStateException(error.toString()))
        }
    }

    /**
     * Handlers run through onPusherCallback on the main scope. Reconnect start, connection loss
     * and send timeouts cancel a waiting upgrade. Connect and reconnect failures reset all
     * adaptive state. A successful reconnect is handled the same as network recovery.
     */
    private val pushNetworkListener = object : AlivcLivePushNetworkListener {
        override fun onReconnectStart(pusher: AlivcLivePusher) = onPusherCallback(pusher) { recoveryJob?.cancel() }
        override fun onReconnectFail(pusher: AlivcLivePusher) = onPusherCallback(pusher) { stopQualityMonitoring() }
        override fun onReconnectSucceed(pusher: AlivcLivePusher) = onPusherCallback(pusher) { handleNetworkRecovery(pusher) }
        override fun onConnectFail(pusher: AlivcLivePusher) = onPusherCallback(pusher) { stopQualityMonitoring() }
        override fun onConnectionLost(pusher: AlivcLivePusher) = onPusherCallback(pusher) { recoveryJob?.cancel() }
        override fun onSendDataTimeout(pusher: AlivcLivePusher) = onPusherCallback(pusher) { recoveryJob?.cancel() }
        override fun onSendMessage(pusher: AlivcLivePusher) = Unit
        override fun onPushURLAuthenticationOverdue(pusher: AlivcLivePusher): String? = null
        override fun onNetworkPoor(pusher: AlivcLivePusher) = onPusherCallback(pusher) { handleNetworkPoor(pusher) }
        override fun onNetworkRecovery(pusher: AlivcLivePusher) = onPusherCallback(pusher) { handleNetworkRecovery(pusher) }
        override fun onPacketsLost(pusher: AlivcLivePusher) = Unit
    }

    /**
     * The base listener is not tied to one pusher, so there is no isCurrent check. Any result
     * other than success becomes an error, and after release reportError stops at its null-pusher
     * check.
     */
    private val liveBaseListener = object : AlivcLiveBaseListener {
        override fun onLicenceCheck(result: AlivcLivePushConstants.AlivcLiveLicenseCheckResultCode, reason: String) {
            if (result != AlivcLivePushConstants.AlivcLiveLicenseCheckResultCode.AlivcLiveLicenseCheckResultCodeSuccess) {
                reportError(IllegalStateException("Aliyun live pusher license check failed: result=$result, reason=$reason"))
            }
        }
    }

    /**
     * The identity check is repeated inside the launched block, because the pusher may be released
     * between the SDK callback and the dispatch to the main thread.
     */
    private fun onPusherCallback(livePusher: AlivcLivePusher, action: () -> Unit) {
        controlScope.launch {
            if (isCurrent(livePusher)) action()
        }
    }

    /**
     * Uses the same lock that scheduleRelease holds while clearing the field, so a callback sees
     * either the live pusher or null.
     */
    private fun isCurrent(livePusher: AlivcLivePusher): Boolean = synchronized(this) { pusher === livePusher }

    /**
     * Both preview events map to PREPARING; push start, resume, restart and first pushed frame map
     * to PLAYING. These state writes happen on the callback thread. Only the stop and statistics
     * work is routed through controlScope.
     */
    private val pushInfoListener = object : AlivcLivePushInfoListener {
        override fun onPreviewStarted(pusher: AlivcLivePusher) {
            if (!isCurrent(pusher)) return
            updateState(PlayerState.PREPARING)
        }

        override fun onPreviewStopped(pusher: AlivcLivePusher) = Unit

        override fun onFirstFramePreviewed(pusher: AlivcLivePusher) {
            if (!isCurrent(pusher)) return
            updateState(PlayerState.PREPARING)
            if (previewStartedChannel.trySend(Unit).isFailure) {
                CrashLogger.warn(TAG, "Live preview started event was not delivered")
            }
        }

        override fun onDropFrame(pusher: AlivcLivePusher, countBef: Int, countAft: Int) = Unit

        override fun onAdjustBitrate(pusher: AlivcLivePusher, currentBitrate: Int, targetBitrate: Int) = Unit

        override fun onAdjustFps(pusher: AlivcLivePusher, currentFps: Int, targetFps: Int) = Unit

        override fun onPushStarted(pusher: AlivcLivePusher) {
            if (!isCurrent(pusher)) return
            updateState(PlayerState.PLAYING)
        }

        override fun onPushPaused(pusher: AlivcLivePusher) {
            if (!isCurrent(pusher)) return
            updateState(PlayerState.PAUSED)
        }

        override fun onPushResumed(pusher: AlivcLivePusher) {
            if (!isCurrent(pusher)) return
            updateState(PlayerState.PLAYING)
        }

        override fun onPushStopped(pusher: AlivcLivePusher) {
            if (!isCurrent(pusher)) return
            updateState(PlayerState.ENDED)
            // ENDED is written at once, while the adaptive state is reset on the main scope.
            onPusherCallback(pusher) { stopQualityMonitoring() }
        }

        override fun onPushRestarted(pusher: AlivcLivePusher) {
            if (!isCurrent(pusher)) return
            updateState(PlayerState.PLAYING)
        }

        override fun onFirstFramePushed(pusher: AlivcLivePusher) {
            if (!isCurrent(pusher)) return
            updateState(PlayerState.PLAYING)
        }

        // No early identity check here; onPusherCallback performs it inside the launched block
        // before handleStatistics runs.
        override fun onPushStatistics(pusher: AlivcLivePusher, statistics: AlivcLivePushStatsInfo) {
            onPusherCallback(pusher) { handleStatistics(pusher, statistics) }
        }
    }

    /**
     * The pusher is configured at currentQuality with a fixed 30 fps target and minimum, auto
     * resolution off, bitrate control on and resolution-first quality mode. LINK_MIC uses
     * interactive mode; every other mode uses basic mode. The camera follows frontCamera.
     */
    init {
        val config = AlivcLivePushConfig().apply {
            livePushMode = if (mode == LiveRoomMode.LINK_MIC) {
                AlivcLiveMode.AlivcLiveInteractiveMode
            } else {
                AlivcLiveMode.AlivcLiveBasicMode
            }
            resolution = currentQuality.toAlivcResolution()
            setFps(AlivcFpsEnum.FPS_30)
            setMinFps(AlivcFpsEnum.FPS_30)
            isEnableAutoResolution = false
            isEnableBitrateControl = true
            qualityMode = AlivcQualityModeEnum.QM_RESOLUTION_FIRST
            cameraType = if (frontCamera) {
                AlivcLivePushCameraTypeEnum.CAMERA_TYPE_FRONT
            } else {
                AlivcLivePushCameraTypeEnum.CAMERA_TYPE_BACK
            }
            isAudioOnly = audioOnly
            previewOrientation = AlivcPreviewOrientationEnum.ORIENTATION_PORTRAIT
            previewDisplayMode = AlivcPreviewDisplayMode.ALIVC_LIVE_PUSHER_PREVIEW_ASPECT_FILL
        }
        // The base listener is process-wide; scheduleRelease sets it back to null.
        AlivcLiveBase.setListener(liveBaseListener)
        AlivcLiveBase.registerSDK()
        // Listeners are attached right after init, so callbacks from this pusher reach the
        // identity-checked handlers above.
        pusher?.apply {
            init(appContext, config)
            setLivePushInfoListener(pushInfoListener)
            setLivePushErrorListener(pushErrorListener)
            setLivePushNetworkListener(pushNetworkListener)
        }
    }

    /**
     * After release the pusher is null and this does nothing.
     */
    fun setMute(mute: Boolean) {
        runPusherOperation { pusher?.setMute(mute) }
    }

    /**
     * If the pusher was already released, requireNotNull throws to the caller outside any guard.
     * View work is posted to the container's thread and re-checks isCurrent there, because release
     * may have run in between. LINK_MIC hands the container to the SDK. Other modes add a
     * LiveTexturePreview and start the SDK preview once its surface exists.
     */
    fun startPreview() {
        val targetPusher = requireNotNull(pusher) { "推流服务已释放" }
        updateState(PlayerState.PREPARING)
        previewContainer.post {
            if (!isCurrent(targetPusher)) return@post
            try {
                if (mode == LiveRoomMode.LINK_MIC) {
                    targetPusher.startPreview(previewContainer.context, previewContainer, true)
                } else {
                    val preview = LiveTexturePreview(previewContainer.context)
                    // surfaceCreated fires again whenever the surface is recreated; this flag
                    // limits startPreview to one call per preview view.
                    var previewRequested = false
                    preview.holder.addCallback(object : SurfaceHolder.Callback {
                        override fun surfaceCreated(holder: SurfaceHolder) {
                            if (!previewRequested && isCurrent(targetPusher)) {
                                previewRequested = true
                                try {
                                    targetPusher.startPreview(preview.sdkSurfaceView)
                                } catch (throwable: CancellationException) {
                                    throw throwable
                                } catch (throwable: Exception) {
                                    reportError(throwable)
                                }
                            }
                        }

                        override fun surfaceChanged(
                            holder: SurfaceHolder,
                            format: Int,
                            width: Int,
                            height: Int
                        ) = Unit

                        override fun surfaceDestroyed(holder: SurfaceHolder) = Unit
                    })
                    // Removes any earlier preview so repeated startPreview calls do not stack
                    // views. The callback was registered before addView, so the first
                    // surfaceCreated is not missed.
                    previewContainer.removeAllViews()
                    previewContainer.addView(
                        preview,
                        FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                    )
                }
            } catch (throwable: CancellationException) {
                throw throwable
            } catch (throwable: Exception) {
                reportError(throwable)
            }
        }
    }

    /**
     * A blank URL throws IllegalArgumentException before any state changes. pushRequested is set
     * first so keepScreenOn can turn on once the state reaches PLAYING. Failures from
     * startPushAsync, or from a released pusher, go through runPusherOperation.
     */
    fun startPush(url: String) {
        require(url.isNotBlank()) { "直播推流地址为空" }
        pushRequested = true
        updateState(PlayerState.PREPARING)
        runPusherOperation { requireNotNull(pusher) { "推流服务已释放" }.startPushAsync(url) }
    }

    /**
     * Clears keepScreenOn and the adaptive state before stopping. stopPush is only called while
     * the pusher reports pushing; ENDED then arrives through onPushStopped.
     */
    fun stopPush() {
        pushRequested = false
        updateKeepScreenOn()
        stopQualityMonitoring()
        runPusherOperation {
            pusher?.takeIf { it.isPushing }?.stopPush()
        }
    }

    /**
     * Builds the other camera's quality list and picks the entry bestFit returns for the current
     * quality, or that list's highest. The switch is skipped, with a warning, when no target
     * exists or a quality change is still pending. After switching, a waiting upgrade is cancelled
     * and the notice is cleared, because the new policy starts fresh.
     */
    fun switchCamera() {
        runPusherOperation {
            val targetPusher = pusher ?: return@runPusherOperation
            val nextPolicy = QualitySelector(capabilities.qualities(!frontCamera))
            val target = nextPolicy.bestFit(currentQuality) ?: nextPolicy.highest()
            if (target == null || pendingQuality != null) {
                CrashLogger.warn(
                    TAG,
                    "Camera switch skipped: supported=${nextPolicy.qualities}, qualityChangePending=${pendingQuality != null}"
                )
                return@runPusherOperation
            }
            targetPusher.switchCamera()
            frontCamera = !frontCamera
            qualityPolicy = nextPolicy
            recoveryJob?.cancel()
            _networkNotice.value = NetworkNotice.NONE
            if (target != currentQuality) {
                // While pushing adaptively in PLAYING, the change goes through requestQuality and is
                // confirmed from statistics. Otherwise the resolution is set directly and adopted if
                // the call succeeds.
                if (targetPusher.isPushing && adaptiveEnabled && _state.value == PlayerState.PLAYING) {
                    requestQuality(targetPusher, target, QualityReason.CAMERA)
                } else if (runQualityOperation("adjust preview quality for camera") {
                        targetPusher.changeResolution(target.toAlivcResolution())
                    }
                ) {
                    currentQuality = target
                }
            }
        }
    }

    fun onPageVisible() {
        pageVisible = true
        updateKeepScreenOn()
    }

    fun onPageInvisible() {
        pageVisible = false
        updateKeepScreenOn()
    }

    /**
     * Launched on controlScope so the view is written on the main thread. scheduleRelease clears
     * keepScreenOn itself because it cancels this scope.
     */
    private fun updateKeepScreenOn() {
        controlScope.launch {
            previewContainer.keepScreenOn = pageVisible && pushRequested && pusher != null &&
                _state.value == PlayerState.PLAYING
        }
    }

    /**
     * inline, so callers can use return@runPusherOperation. Any Exception becomes reportError;
     * CancellationException is rethrown.
     */
    private inline fun runPusherOperation(operation: () -> Unit) {
        try {
            operation()
        } catch (throwable: CancellationException) {
            throw throwable
        } catch (throwable: Exception) {
            reportError(throwable)
        }
    }

    /**
     * Each step logs its start and duration. A failing step is logged and does not stop the later
     * steps, so destroy still runs if stopPreview throws.
     */
    private inline fun runReleaseStep(step: String, operation: () -> Unit) {
        val startedAt = SystemClock.elapsedRealtime()
        CrashLogger.info(TAG, "Live pusher native release step started: step=$step, mode=$mode")
        try {
            operation()
            CrashLogger.info(
                TAG,
                "Live pusher native release step succeeded: step=$step, mode=$mode, durationMs=${
                    SystemClock.elapsedRealtime() - startedAt
                }"
            )
        } catch (throwable: CancellationException) {
            throw throwable
        } catch (throwable: Exception) {
            CrashLogger.error(
                TAG,
                "Live pusher native release failed: step=$step, mode=$mode, durationMs=${
                    SystemClock.elapsedRealtime() - startedAt
                }",
                throwable
            )
        }
    }

    /**
     * Quality failures are logged with the current quality and reported as false, without the
     * ERROR state or an error event, so a failed resolution change does not end the stream.
     */
    private inline fun runQualityOperation(operation: String, action: () -> Unit): Boolean {
        return try {
            action()
            true
        } catch (throwable: CancellationException) {
            throw throwable
        } catch (throwable: Exception) {
            CrashLogger.error(
                TAG,
                "Live push quality operation failed: operation=$operation, current=$currentQuality",
                throwable
            )
            false
        }
    }

    /**
     * Always logs. After release it stops before touching state or channels. Otherwise it resets
     * adaptive state on the main scope, sets ERROR and tries to deliver the error.
     */
    private fun reportError(error: Throwable) {
        CrashLogger.error(TAG, "Aliyun live pusher failed", error)
        if (pusher == null) return
        controlScope.launch { stopQualityMonitoring() }
        updateState(PlayerState.ERROR)
        if (errorChannel.trySend(error).isFailure) {
            CrashLogger.warn(TAG, "Live pusher error event was not delivered")
        }
    }

    /**
     * Does not wait. A second call returns or starts the same release job instead of creating a
     * new one.
     */
    fun release() {
        scheduleRelease()
    }

    /**
     * Releases the native pusher and returns only after the Aliyun SDK cleanup operations have returned.
     */
    suspend fun releaseAndAwait() {
        scheduleRelease()?.join()
    }

    /**
     * Marks the network poor, cancels any waiting upgrade and forces a signal, then arms one
     * downgrade timer. The timer waits until 6 s have passed since the last quality change. For
     * example, with a change 2 s ago it waits 4 s; after a reset the stored time is 0, so the
     * remaining time is negative and there is no wait. Repeated reports while the timer is active
     * add nothing. If recovery arrives first or the pusher changes, no downgrade is requested.
     */
    private fun handleNetworkPoor(livePusher: AlivcLivePusher) {
        if (!adaptiveEnabled || !livePusher.isPushing) return
        networkPoor = true
        emergencyRecoveryRequested = false
        recoveryJob?.cancel()
        CrashLogger.warn(TAG, "SDK reported poor uplink: current=$currentQuality")
        sendNetworkSignal(livePusher, force = true)
        if (downgradeJob?.isActive == true) return
        val currentPusher = livePusher
        downgradeJob = controlScope.launch {
            val remaining = 6_000L - (SystemClock.elapsedRealtime() - lastQualityChangeAt)
            if (remaining > 0L) delay(remaining)
            downgradeJob = null
            if (!isCurrent(currentPusher) || !networkPoor) return@launch
            qualityPolicy.stepDown(currentQuality)?.let { target ->
                requestQuality(currentPusher, target, QualityReason.NETWORK_DOWN)
            }
        }
    }

    /**
     * Clears the poor flag and any armed downgrade, clears the notice, forces a signal and tries
     * recovery. Arming the emergency flag at or toward 480 lets recovery step up at once instead
     * of stalling there.
     */
    private fun handleNetworkRecovery(livePusher: AlivcLivePusher) {
        if (!adaptiveEnabled || !livePusher.isPushing) return
        networkPoor = false
        emergencyRecoveryRequested =
            currentQuality.resolution == 480 ||
                pendingQuality?.to?.resolution == 480
        downgradeJob?.cancel()
        downgradeJob = null
        _networkNotice.value = NetworkNotice.NONE
        sendNetworkSignal(livePusher, force = true)
        scheduleRecovery(livePusher)
    }

    /**
     * Only runs while adaptive, pushing and PLAYING. It stores the latest queue and fps, maps the
     * encoded size to a supported quality, then confirms or corrects currentQuality, considers a
     * downgrade, considers recovery and finally sends a throttled signal.
     */
    private fun handleStatistics(livePusher: AlivcLivePusher, statistics: AlivcLivePushStatsInfo) {
        if (!adaptiveEnabled || !livePusher.isPushing || _state.value != PlayerState.PLAYING) return
        val now = SystemClock.elapsedRealtime()
        lastStatisticsAt = now
        lastUploadQueue = statistics.videoPacketsInUploadBuffer
        lastUploadFps = statistics.videoUploadFps

        // 编码尺寸按短边、长边分别与各档位的分辨率比较
        val width = min(statistics.videoEncodingWidth, statistics.videoEncodingHeight)
        // Ordering by edges makes orientation irrelevant: 1280×720 and 720×1280 both become a
        // short side of 720 and a long side of 1280. Both are compared with the SDK's basic-mode
        // dimensions for each candidate; no match leaves actual null.
        val height = max(statistics.videoEncodingWidth, statistics.videoEncodingHeight)
        val actual = qualityPolicy.qualities.firstOrNull {
            width == AlivcResolutionEnum.getResolutionWidth(it.toAlivcResolution(), AlivcLiveMode.AlivcLiveBasicMode) &&
                height == AlivcResolutionEnum.getResolutionHeight(it.toAlivcResolution(), AlivcLiveMode.AlivcLiveBasicMode)
        }
        val pending = pendingQuality
        // Requiring upload fps above 0 keeps a size change that has not sent any frames yet from
        // counting as confirmed.
        if (pending != null && actual == pending.to && statistics.videoUploadFps > 0) {
            currentQuality = pending.to
            pendingQuality = null
            qualityTimeoutJob?.cancel()
            _networkNotice.value = if (pending.reason == QualityReason.NETWORK_DOWN && networkPoor) {
                NetworkNotice.PUSH_QUALITY_REDUCED
            } else {
                NetworkNotice.NONE
            }
            CrashLogger.info(
                TAG,
                "Push quality confirmed: from=${pending.from}, to=$currentQuality, reason=${pending.reason}"
            )
        } else if (pending == null && actual != null && actual != currentQuality) {
            CrashLogger.warn(
                TAG,
                "Encoder quality differs from requested state: previous=$currentQuality, actual=$actual"
            )
            currentQuality = actual
            _networkNotice.value = NetworkNotice.NONE
        }

        // For example, a queue of 35 with the last change 7 s ago requests one step down.
        // requestQuality refuses it while another change is pending.
        if (networkPoor && lastUploadQueue >= 30 && now - lastQualityChangeAt >= 6_000L) {
            qualityPolicy.stepDown(currentQuality)?.let {
                requestQuality(livePusher, it, QualityReason.NETWORK_DOWN)
            }
        }
        if (!networkPoor && pendingQuality == null) {
            // && binds tighter than ||, so this reads as emergency OR (queue ≤ 3 AND fps ≥ 27).
            // For example, a queue of 2 at 28 fps schedules recovery, while a queue of 5 cancels
            // any waiting upgrade.
            if (emergencyRecoveryRequested || lastUploadQueue <= 3 && lastUploadFps >= 27) {
                scheduleRecovery(livePusher)
            } else {
                recoveryJob?.cancel()
                recoveryJob = null
            }
        }
        sendNetworkSignal(livePusher)
    }

    /**
     * Refuses when adaptation is off, a change is already pending, the target equals the current
     * quality, or the pusher is not pushing in PLAYING. lastQualityChangeAt is stamped before the
     * call and stays stamped even if the call fails, so the 6 s downgrade spacing counts from the
     * attempt.
     */
    private fun requestQuality(
        livePusher: AlivcLivePusher,
        target: CaptureQuality,
        reason: QualityReason
    ) {
        if (!adaptiveEnabled || pendingQuality != null || target == currentQuality ||
            !livePusher.isPushing || _state.value != PlayerState.PLAYING
        ) return
        recoveryJob?.cancel()
        val pending = PendingQuality(currentQuality, target, reason)
        pendingQuality = pending
        lastQualityChangeAt = SystemClock.elapsedRealtime()
        val changed = runQualityOperation("change to $target") {
            livePusher.changeResolution(target.toAlivcResolution())
        }
        if (!changed) {
            pendingQuality = null
            return
        }
        CrashLogger.info(
            TAG,
            "Push quality requested: from=${pending.from}, to=$target, reason=$reason"
        )
        // If statistics do not confirm the change within 8 s, pending is cleared and
        // currentQuality is left as it was. The === check keeps this timer from clearing a newer
        // request.
        qualityTimeoutJob?.cancel()
        qualityTimeoutJob = controlScope.launch {
            delay(8_000L)
            if (isCurrent(livePusher) && pendingQuality === pending) {
                pendingQuality = null
                CrashLogger.warn(
                    TAG,
                    "Push quality not confirmed by encoder statistics: target=$target, reason=$reason"
                )
            }
        }
    }

    /**
     * Skipped while the network is poor, a change is pending, a timer is already waiting, or
     * stepUp has nothing higher. At resolution 480 the step up happens at once if the emergency
     * flag is set; otherwise nothing is scheduled. Above 480 it waits 15 s and then re-checks
     * every condition. For example, if statistics stopped arriving 5 s before the timer fires, the
     * 4 s freshness check fails and there is no upgrade.
     */
    private fun scheduleRecovery(livePusher: AlivcLivePusher) {
        if (networkPoor || pendingQuality != null) return
        if (recoveryJob?.isActive == true) return
        val recoveryQuality = qualityPolicy.stepUp(currentQuality) ?: return
        if (currentQuality.resolution == 480) {
            if (emergencyRecoveryRequested) {
                emergencyRecoveryRequested = false
                requestQuality(livePusher, recoveryQuality, QualityReason.NETWORK_UP)
            }
            return
        }
        recoveryJob = controlScope.launch {
            delay(15_000L)
            recoveryJob = null
            if (isCurrent(livePusher) && livePusher.isPushing && !networkPoor &&
                SystemClock.elapsedRealtime() - lastStatisticsAt <= 4_000L &&
                lastUploadQueue <= 3 && lastUploadFps >= 27
            ) {
                requestQuality(livePusher, recoveryQuality, QualityReason.NETWORK_UP)
            }
        }
    }

    /**
     * Unforced signals are limited to one per 2 s. For example, with signals at 1000 ms, one at
     * 2500 ms is skipped and one at 3100 ms is sent. The payload carries the poor flag and
     * wall-clock milliseconds; send failures are only logged.
     */
    private fun sendNetworkSignal(livePusher: AlivcLivePusher, force: Boolean = false) {
        if (!adaptiveEnabled || !livePusher.isPushing) return
        val now = SystemClock.elapsedRealtime()
        if (!force && now - lastSignalAt < 2_000L) return
        lastSignalAt = now
        runQualityOperation("send network SEI") {
            livePusher.sendMessage(
                LiveNetworkSignal(networkPoor, System.currentTimeMillis()).toJson(),
                2,
                0,
                true
            )
        }
    }

    /**
     * Returns all adaptive state to its defaults, but leaves currentQuality and qualityPolicy
     * alone. Zeroing lastQualityChangeAt lets the next downgrade run without waiting out the 6 s
     * spacing.
     */
    private fun stopQualityMonitoring() {
        recoveryJob?.cancel()
        recoveryJob = null
        downgradeJob?.cancel()
        downgradeJob = null
        qualityTimeoutJob?.cancel()
        pendingQuality = null
        networkPoor = false
        emergencyRecoveryRequested = false
        _networkNotice.value = NetworkNotice.NONE
        lastStatisticsAt = 0L
        lastQualityChangeAt = 0L
    }

    /**
     * Under the lock, the first call with a live pusher detaches it, resets adaptive state,
     * cancels controlScope, clears the base listener and creates a LAZY IO job. LAZY lets the view
     * cleanup, the IDLE state and the channel closes happen before native cleanup starts.
     */
    private fun scheduleRelease(): Job? {
        pageVisible = false
        pushRequested = false

        // True only on the call that created the job. Repeat calls just make sure the existing job
        // is started and return it.
        var created = false
        val stopJob = synchronized(this) {
            releaseJob ?: pusher?.also {
                pusher = null
                stopQualityMonitoring()
                controlScope.cancel()
                AlivcLiveBase.setListener(null)
            }?.let { livePusher ->
                // 创建一个延迟启动的释放操作
                val newJob = releaseScope.launch(start = CoroutineStart.LAZY, block = {
                    releaseNativePusher(livePusher)
                })
                // 保存引用，供后续调用复用
                releaseJob = newJob
                created = true
                newJob
            }
        }

        // 已有释放任务时只需确保它已启动
        if (!created) {
            stopJob?.start()
            return stopJob
        }

        // 卸载 view
        try {
            // Views must be touched on the main thread, so other threads post the cleanup to the
            // container instead.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                previewContainer.setKeepScreenOn(false)
                previewContainer.removeAllViews()
            } else {
                previewContainer.post {
                    previewContainer.setKeepScreenOn(false)
                    previewContainer.removeAllViews()
                }
            }
        } catch (throwable: CancellationException) {
            throw throwable
        } catch (throwable: Exception) {
            CrashLogger.error(TAG, "Failed to schedule live preview view cleanup", throwable)
        }

        // 更新状态
        _state.value = PlayerState.IDLE
        // 关闭错误与预览事件通道
        errorChannel.close()
        previewStartedChannel.close()
        // 启动释放任务
        stopJob?.start()

        return stopJob
    }

    /**
     * Runs on releaseScope. The order is stop push (only while pushing), stop preview, then
     * destroy, and each step is isolated by runReleaseStep.
     */
    private fun releaseNativePusher(livePusher: AlivcLivePusher) {
        val startedAt = SystemClock.elapsedRealtime()
        CrashLogger.info(
            TAG,
            "Live pusher native release started: mode=$mode, audioOnly=$audioOnly"
        )

        // 停止推流
        runReleaseStep("stop push") {
            if (livePusher.isPushing) livePusher.stopPush()
        }

        // 关闭预览
        runReleaseStep("stop preview") {
            livePusher.stopPreview()
        }

        // 销毁释放引擎
        runReleaseStep("destroy pusher") {
            livePusher.destroy()
        }

        CrashLogger.info(
            TAG,
            "Live pusher native release finished: mode=$mode, durationMs=${
                SystemClock.elapsedRealtime() - startedAt
            }"
        )
    }

    /**
     * Writes the state first, so the keep-screen-on refresh it schedules reads the new value.
     */
    private fun updateState(state: PlayerState) {
        _state.value = state
        updateKeepScreenOn()
    }
}
