/*
 * Adapts the Tencent VOD TXVodPlayer to the VideoPlayer interface. Settings are kept in fields, so
 * callers can set them before a native player exists, and openPlayer copies them into each new
 * player. prepare releases any current player, waits for the license in a coroutine, then
 * openPlayer builds the player and starts dataSource. SDK events go through handlePlayEvent, which
 * turns codes into PlayerState changes and listener calls. stop, reset and release all go through
 * releasePlayer, so the call order is setSource, then the setters, then prepare, then start, pause
 * or seek.
 */
package com.dx.show.app.core.util

import android.content.Context
import android.os.Bundle
import android.view.Surface
import app.logging.CrashLogger
import com.dx.show.app.init.TencentLicenseInit
import com.tencent.rtmp.ITXVodPlayListener
import com.tencent.rtmp.TXVodPlayConfig
import com.tencent.rtmp.TXVodPlayer
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Video player backed by the Tencent VOD SDK.
 */
class TencentVodPlayer(
    private val context: Context,
    private val awaitLicense: suspend (Context) -> Int = TencentLicenseInit.instance::awaitLicense,
    private val initializeCache: (Context) -> Unit = MediaCache::initializeVideo,
    dispatcher: CoroutineDispatcher = Dispatchers.Main.immediate,
) : VideoPlayer {
    /**
     * SupervisorJob keeps one failed child from cancelling the scope; release cancels it for good,
     * so later prepare calls never run their body.
     */
    private val scope = CoroutineScope(SupervisorJob() + dispatcher)
    /**
     * Holds the pending license wait and open; releasePlayer cancels it so a stale prepare cannot
     * open a player after stop or a newer prepare.
     */
    private var prepareJob: Job? = null

    /**
     * Null before openPlayer and after releasePlayer; while it is null, getters return defaults
     * and setters only store the value.
     */
    private var vodPlayer: TXVodPlayer? = null

    private var autoPlay = false

    /**
     * Milliseconds; openPlayer passes seconds, so 1500 becomes 1.5f.
     */
    private var startTimeMs: Long = 0

    private var surface: Surface? = null

    private var loop = false

    /**
     * Starts true, so each new player is muted until setMute(false).
     */
    private var muted = true

    private var onProgressListener: ((Long) -> Unit)? = null

    private var onPreparedListener: (() -> Unit)? = null

    private var onVideoSizeChangedListener: ((Int, Int) -> Unit)? = null

    private var onSeekCompleteListener: (() -> Unit)? = null

    private var onStatusListener: ((PlayerState) -> Unit)? = null

    private var onCompletionListener: (() -> Unit)? = null

    private var onStopListener: (() -> Unit)? = null

    private var onErrorListener: ((VideoPlaybackError) -> Unit)? = null

    private var onLoadingListener: ((Boolean) -> Unit)? = null

    private var dataSource = ""

    private var speed = 1f

    private var progressIntervalMs = 100

    /**
     * The scale mode is stored under this name; getScaleMode returns it and openPlayer applies it
     * as the render mode.
     */
    private var playerCallback = ScaleMode.SCALE_ASPECT_FILL

    private val seekable = true

    /**
     * Changed only through updateState, so onStatusListener fires once per distinct state.
     */
    override var playerStatus: PlayerState = PlayerState.IDLE
        private set

    override val videoWidth: Int
        get() = vodPlayer?.width ?: 0

    override val videoHeight: Int
        get() = vodPlayer?.height ?: 0

    override var videoRotation = 0
        private set

    /**
     * The SDK gives seconds as a float, which is scaled and truncated: 12.3456 s gives 12345 ms.
     */
    override val currentPosition: Long
        get() = (vodPlayer?.currentPlaybackTime?.times(1000))?.toLong() ?: 0L

    override val duration: Long
        get() = (vodPlayer?.duration?.times(1000))?.toLong() ?: 0L

    /**
     * Called only for the current player, because of the check in openPlayer's listener;
     * non-negative codes not listed are ignored.
     */
    private fun handlePlayEvent(
        event: Int,
        param: Bundle,
    ) {
        when (event) {
            2009 -> {
                // Rotation is read as a long and narrowed; the size reported comes from the live
                // player's width and height.
                videoRotation = param.getLong("EVT_KEY_VIDEO_ROTATION").toInt()
                onVideoSizeChangedListener?.invoke(videoWidth, videoHeight)
            }

            2019 -> onSeekCompleteListener?.invoke()
            2013 -> {
                updateState(PlayerState.PREPARED)
            }

            2014 -> onLoadingListener?.invoke(false)
            // The prepared listener is driven by this code, separately from the PREPARED state
            // that the code above sets.
            2003 -> onPreparedListener?.invoke()
            2004 -> updateState(PlayerState.STARTED)
            2005 ->
                onProgressListener?.invoke(
                    param.getInt("EVT_PLAY_PROGRESS_MS").toLong(),
                )

            2006 -> {
                // State is set before the listeners run, so they see COMPLETED; the stop listener
                // fires here too.
                updateState(PlayerState.COMPLETED)
                onCompletionListener?.invoke()
                onStopListener?.invoke()
            }

            2007 -> onLoadingListener?.invoke(true)
            // Negative event codes are playback errors
            else -> if (event < 0) fail(EventBundleMapper.fromBundle(event, param))
        }
    }

    fun isLoop(): Boolean = loop

    fun isMute(): Boolean = muted

    override fun setScalingMode(value: Int) {
        progressIntervalMs = value
    }

    override fun setOnVideoSizeChangedListener(listener: (Int, Int) -> Unit) {
        onVideoSizeChangedListener = listener
    }

    override fun setOnPreparedListener(listener: () -> Unit) {
        onPreparedListener = listener
    }

    override fun setOnCompletionListener(listener: () -> Unit) {
        onCompletionListener = listener
    }

    override fun setOnErrorListener(listener: (VideoPlaybackError) -> Unit) {
        onErrorListener = listener
    }

    override fun setPlayerCallback(value: ScaleMode) {
        playerCallback = value
        vodPlayer?.setRenderMode(value.renderMode)
    }

    override fun setOnLoadingListener(listener: (Boolean) -> Unit) {
        onLoadingListener = listener
    }

    override fun setOnProgressListener(listener: (Long) -> Unit) {
        onProgressListener = listener
    }

    override fun setOnStopListener(listener: () -> Unit) {
        onStopListener = listener
    }

    override fun isPlaying(): Boolean = playerStatus == PlayerState.STARTED

    override fun setOnSeekCompleteListener(listener: () -> Unit) {
        onSeekCompleteListener = listener
    }

    override fun setOnStatusListener(listener: (PlayerState) -> Unit) {
        onStatusListener = listener
    }

    override fun clearScreen() {
        stop()
    }

    override fun pause() {
        // Calls in any other state are ignored, so pausing an idle, stopped or errored player
        // changes nothing.
        if (playerStatus !in setOf(PlayerState.PREPARED, PlayerState.STARTED, PlayerState.PAUSED)) return
        vodPlayer?.pause()
        updateState(PlayerState.PAUSED)
    }

    override fun prepare() {
        // Drops any earlier player and pending job first, so repeated prepare calls never leave
        // two native players.
        releasePlayer()
        updateState(PlayerState.PREPARING)
        onLoadingListener?.invoke(true)
        prepareJob =
            scope.launch {
                try {
                    // Suspends until the license resolves; any nonzero result is reported as
                    // detailCode under code -5, and no player is opened.
                    val licenseError = awaitLicense(context)
                    if (licenseError != 0) {
                        fail(
                            VideoPlaybackError(
                                code = -5,
                                detailCode = licenseError,
                                message = "Tencent media license load failed",
                            ),
                        )
                        return@launch
                    }
                    openPlayer()
                } catch (error: CancellationException) {
                    // Rethrown so that cancellation from releasePlayer or release is not reported
                    // as a playback error.
                    throw error
                } catch (error: Exception) {
                    CrashLogger.error("TencentVodPlayer", "Prepare Tencent playback failed", error)
                    onLoadingListener?.invoke(false)
                    try {
                        releasePlayer()
                    } catch (cleanupError: Exception) {
                        CrashLogger.error(
                            "TencentVodPlayer",
                            "Release Tencent playback after prepare failure failed",
                            cleanupError,
                        )
                        // The cleanup failure is attached to the original error, so the prepare
                        // error stays the primary one.
                        error.addSuppressed(cleanupError)
                    }
                    // Listeners get only a generic code; the exception itself goes only to the
                    // log.
                    fail(VideoPlaybackError(code = -1))
                }
            }
    }

    override fun release() {
        releasePlayer()
        // Coroutine work cannot restart after this, so release is terminal for the instance.
        scope.cancel()
        onLoadingListener?.invoke(false)
        surface = null
        updateState(PlayerState.IDLE)
    }

    /**
     * Listeners, surface, mute, loop, speed and auto-play are kept; only source, start time and
     * rotation are cleared.
     */
    override fun reset() {
        releasePlayer()
        onLoadingListener?.invoke(false)
        dataSource = ""
        startTimeMs = 0L
        videoRotation = 0
        updateState(PlayerState.IDLE)
    }

    override fun seekTo(
        positionMs: Long,
        accurate: Boolean,
    ) {
        // Milliseconds become SDK seconds, so 2500 gives 2.5f; this does nothing when no player
        // exists.
        vodPlayer?.seek(positionMs / 1000f, accurate)
    }

    override fun setAutoPlay(value: Boolean) {
        autoPlay = value
        vodPlayer?.setAutoPlay(value)
    }

    override fun setLoop(value: Boolean) {
        loop = value
        vodPlayer?.setLoop(value)
    }

    override fun setMute(value: Boolean) {
        muted = value
        vodPlayer?.setMute(value)
    }

    /**
     * Only stores the source; nothing is loaded until prepare.
     */
    override fun setSource(source: String) {
        dataSource = source
        updateState(PlayerState.INITIALIZED)
    }

    override fun setSpeed(speed: Float) {
        this.speed = speed
        vodPlayer?.setRate(speed)
    }

    override fun setStartTime(positionMs: Long) {
        startTimeMs = positionMs
    }

    override fun setSurface(surface: Surface?) {
        this.surface = surface
        vodPlayer?.setSurface(surface)
    }

    /**
     * Does nothing until openPlayer has created a player; resume is used both to begin playback
     * and to continue after pause.
     */
    override fun start() {
        vodPlayer?.let { player ->
            player.resume()
            updateState(PlayerState.STARTED)
        }
    }

    /**
     * The native player is discarded, so playing again needs another prepare.
     */
    override fun stop() {
        releasePlayer()
        onLoadingListener?.invoke(false)
        updateState(PlayerState.STOPPED)
    }

    private fun openPlayer() {
        // The cache is set up before each player is created.
        initializeCache(context)
        val player = TXVodPlayer(context)
        vodPlayer = player
        player.setConfig(
            TXVodPlayConfig().apply {
                setEnableAccurateSeek(true)
                setAutoRotate(false)
                // Progress events come at this interval, the same one that setScalingMode changes.
                setProgressInterval(getProgressInterval())
            },
        )
        player.setRequestAudioFocus(false)
        player.setAutoPlay(autoPlay)
        player.setMute(isMute())
        player.setLoop(isLoop())
        player.setRate(speed)
        player.setRenderMode(getScaleMode().renderMode)
        player.setSurface(surface)
        // The stored start time is converted from milliseconds to seconds.
        player.setStartTime(startTimeMs / 1000f)
        player.setVodListener(
            object : ITXVodPlayListener {
                override fun onPlayEvent(
                    callbackPlayer: TXVodPlayer,
                    event: Int,
                    param: Bundle,
                ) {
                    // Ignore events from a player that has since been replaced or released
                    if (vodPlayer === player && callbackPlayer === player) {
                        handlePlayEvent(event, param)
                    }
                }

                override fun onNetStatus(
                    player: TXVodPlayer,
                    param: Bundle,
                ) = Unit
            },
        )
        // A nonzero return is reported only if no event during the call has already moved to
        // ERROR, so the error listener does not fire twice.
        val result = player.startVodPlay(dataSource)
        if (result != 0 && playerStatus != PlayerState.ERROR) {
            fail(VideoPlaybackError(code = result, message = "startVodPlay rejected"))
        }
    }

    /**
     * State changes first, then loading stops, then the error is passed on, so the error listener
     * sees ERROR.
     */
    private fun fail(error: VideoPlaybackError) {
        updateState(PlayerState.ERROR)
        onLoadingListener?.invoke(false)
        onErrorListener?.invoke(error)
    }

    private fun updateState(state: PlayerState) {
        // Repeated states are dropped, so only real changes reach the status listener.
        if (playerStatus == state) return
        playerStatus = state
        onStatusListener?.invoke(state)
    }

    private fun releasePlayer() {
        // The job is cancelled even when no player exists, which stops a prepare still waiting on
        // the license.
        prepareJob?.cancel()
        prepareJob = null
        val player = vodPlayer ?: return
        // Cleared before stopping, so any event fired during stopPlay fails the identity check in
        // openPlayer's listener.
        vodPlayer = null
        try {
            player.setVodListener(null)
            player.stopPlay(true)
        } finally {
            // The surface is detached in finally, so it is released even if stopPlay throws.
            player.setSurface(null)
        }
    }

    fun getProgressInterval(): Int = progressIntervalMs

    private val ScaleMode.renderMode: Int
        get() = if (this == ScaleMode.SCALE_ASPECT_FILL) 0 else 1

    fun getScaleMode(): ScaleMode = playerCallback

    companion object
}
