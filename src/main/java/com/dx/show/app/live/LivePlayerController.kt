/*
 * Wraps one AliPlayer for live streams and drives it from page visibility, floating-window
 * visibility, mute state and audio focus. It publishes playback state, error messages, first-frame
 * events, SEI layouts and a network notice as flows. Every player listener first checks that it
 * belongs to the current `player`, so a released instance can no longer change state. play()
 * prepares with auto-play off, and the prepared listener hands control to startIfAllowed().
 * startIfAllowed() starts only when something is visible, playWhenReady is set and the stream is
 * muted or holds focus. After release(), `player` is null and play() and startIfAllowed() return
 * early.
 */
package com.dx.show.app.live

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.os.Handler
import android.os.Looper
import android.view.SurfaceHolder
import android.view.ViewGroup
import com.aliyun.player.AliPlayer
import com.aliyun.player.AliPlayerFactory
import com.aliyun.player.IPlayer
import com.aliyun.player.bean.InfoCode
import com.aliyun.player.source.UrlSource
import com.dx.show.app.core.util.AudioFocusHolder
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import app.logging.CrashLogger

class LivePlayerController(
    context: Context,
    createPlayer: (Context) -> AliPlayer
) : SurfaceHolder.Callback {
    /**
     * Uses the SDK factory; the primary constructor takes the factory as a parameter so another
     * player creator can be supplied.
     */
    constructor(context: Context) : this(context, AliPlayerFactory::createAliPlayer)

    /**
     * pause() is the callback given to the focus holder, so invoking it clears playWhenReady as
     * well as pausing.
     */
    private val audioFocus = AudioFocusHolder(context) { pause() }
    /**
     * Created from the application context, not the passed one; it becomes null only in release().
     */
    private var player: AliPlayer? = createPlayer(context.applicationContext)
    /**
     * Replaced by moveSurfaceTo(); the controller is the holder callback of whichever view is
     * current.
     */
    var surfaceView: LiveTexturePreview = createSurfaceView(context)
        private set
    /**
     * Blank means there is nothing to restart, so retry() and the restart branch in
     * startIfAllowed() do nothing.
     */
    private var currentUrl = ""
    /**
     * When set, the next startIfAllowed() re-prepares the stream through play() instead of calling
     * start() on the paused player.
     */
    private var restartOnResume = false
    private var pageVisible = false
    private var floatingWindowVisible = false
    /**
     * Playback intent. pause(), errors, completion and release() clear it; play() and resume() set
     * it.
     */
    private var playWhenReady = false
    private var muted = false
    /**
     * Tracks whether playback is running, and is used only to compute keepScreenOn.
     */
    private var playbackStarted = false
    private var buffering = false
    private var anchorNetworkSignal: LiveNetworkSignal? = null
    private var bufferingLogged = false
    private var lastDownloadBitrateBps: Long? = null
    private var lastNetworkEvent: InfoCode? = null
    private val _networkNotice = MutableStateFlow(NetworkNotice.NONE)
    val networkNotice = _networkNotice.asStateFlow()

    private val networkHandler = Handler(Looper.getMainLooper())
    private val connectivityManager = context.applicationContext
        .getSystemService(ConnectivityManager::class.java)
    private var networkCallbackRegistered = false
    /**
     * Fires once the anchor signal is too old, clearing it so the resolver stops using it.
     */
    private val expireAnchorSignal = Runnable {
        anchorNetworkSignal = null
        updateNetworkNotice()
    }
    /**
     * Network callbacks run off the main thread, so they post to the main handler; the null check
     * skips updates after release().
     */
    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            networkHandler.post { if (player != null) updateNetworkNotice() }
        }

        override fun onLost(network: Network) {
            networkHandler.post { if (player != null) updateNetworkNotice() }
        }
    }
    private val _state = MutableStateFlow(PlayerState.IDLE)
    val state = _state.asStateFlow()
    /**
     * With the extra buffer, tryEmit does not suspend; when slow collectors fill it, tryEmit
     * returns false and the value is dropped.
     */
    private val _errors = MutableSharedFlow<String>(extraBufferCapacity = 4)
    val errors = _errors.asSharedFlow()
    private val _firstFrames = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val firstFrames = _firstFrames.asSharedFlow()
    private val _seiLayouts = MutableSharedFlow<LiveSeiLayout>(extraBufferCapacity = 2)
    val seiLayouts = _seiLayouts.asSharedFlow()

    init {
        try {
            connectivityManager?.registerDefaultNetworkCallback(networkCallback)
            // Records registration only if a manager existed and no exception was thrown, so
            // release() unregisters only what was registered.
            networkCallbackRegistered = connectivityManager != null
        } catch (e: Exception) {
            CrashLogger.warn(TAG, "Failed to register live playback connectivity callback", e)
        }
        player?.apply {
            // Auto-play stays off so that the prepared listener decides whether to start. Sound
            // stays muted until startIfAllowed() applies `muted`.
            setAutoPlay(false)
            setMute(true)
            setScaleMode(IPlayer.ScaleMode.SCALE_ASPECT_FILL)
            // The config object is read, changed and assigned back. SEI is enabled because both
            // layouts and network signals arrive as SEI.
            config = config.also {
                it.mEnableSEI = true
                it.mEnableLocalCache = false
            }
            setOnInfoListener(IPlayer.OnInfoListener { bean ->
                if (this@LivePlayerController.player != this) return@OnInfoListener
                when (bean.code) {
                    InfoCode.CurrentDownloadSpeed -> {
                        lastDownloadBitrateBps = bean.extraValue
                    }
                    InfoCode.NetworkRetry,
                    InfoCode.NetworkRetrySuccess -> {
                        lastNetworkEvent = bean.code
                    }
                    else -> Unit
                }
            })
            setOnLoadingStatusListener(object : IPlayer.OnLoadingStatusListener {
                override fun onLoadingBegin() {
                    // Stalls count only while PLAYING, so the initial load during PREPARING never
                    // raises a network notice.
                    if (this@LivePlayerController.player == this@apply &&
                        _state.value == PlayerState.PLAYING
                    ) {
                        buffering = true
                        updateNetworkNotice()
                    }
                }

                override fun onLoadingProgress(percent: Int, netSpeed: Float) = Unit

                override fun onLoadingEnd() {
                    if (this@LivePlayerController.player != this@apply) return
                    buffering = false
                    // Clearing the flag lets the next stall be logged once again.
                    bufferingLogged = false
                    updateNetworkNotice()
                }
            })
            setOnPreparedListener(IPlayer.OnPreparedListener {
                if (player == this) startIfAllowed()
            })
            setOnStateChangedListener(IPlayer.OnStateChangedListener { state ->
                if (player != this) return@OnStateChangedListener
                // A started state counts as playback only if pauseUnexpectedPlayback() allows it;
                // that call may itself pause the player.
                setPlaybackStarted(
                    state == IPlayer.started && !pauseUnexpectedPlayback(this)
                )
            })
            setOnRenderingStartListener(IPlayer.OnRenderingStartListener {
                // For a stale player this returns true before any state changes, which serves as
                // the identity guard here.
                if (pauseUnexpectedPlayback(this)) return@OnRenderingStartListener
                setPlaybackStarted(true)
                _state.value = PlayerState.PLAYING
                _firstFrames.tryEmit(Unit)
            })
            setOnErrorListener(IPlayer.OnErrorListener { error ->
                if (player == this) {
                    playWhenReady = false
                    setPlaybackStarted(false)
                    audioFocus.release()
                    _state.value = PlayerState.ERROR
                    resetNetworkNotice()
                    // Errors are always reflected in state, but a message is emitted only while
                    // the page or floating window is visible.
                    if (pageVisible || floatingWindowVisible) {
                        _errors.tryEmit(error.msg?.takeIf(String::isNotBlank) ?: "直播播放失败（${error.code}）")
                    }
                }
            })
            setOnCompletionListener(IPlayer.OnCompletionListener {
                if (player != this) return@OnCompletionListener
                playWhenReady = false
                setPlaybackStarted(false)
                audioFocus.release()
                _state.value = PlayerState.ENDED
                resetNetworkNotice()
            })
            setOnSeiDataListener(IPlayer.OnSeiDataListener listener@{ streamId, _, data ->
                if (player != this) return@listener
                // Network signals and layout data share the SEI channel and are told apart by
                // stream id and payload.
                if (LiveNetworkSignal.isLiveNetworkSignal(streamId, data)) {
                    LiveNetworkSignal.parse(streamId, data)?.let { receiveNetworkSignal(it) }
                } else {
                    LiveSeiLayoutParser.parse(streamId, data)?.let { _seiLayouts.tryEmit(it) }
                }
            })
        }
    }

    private fun createSurfaceView(context: Context): LiveTexturePreview =
        LiveTexturePreview(context).also { it.holder.addCallback(this) }

    private fun logUnattributedBuffering() {
        // Logs at most once per stall, and only while playing, wanted and visible.
        if (bufferingLogged || _state.value != PlayerState.PLAYING || !playWhenReady ||
            !pageVisible && !floatingWindowVisible
        ) return
        bufferingLogged = true
        CrashLogger.info(
            TAG,
            "Live playback buffering: cause=unknown" +
                ", lastDownloadBitrateBps=$lastDownloadBitrateBps" +
                ", lastNetworkEvent=$lastNetworkEvent" +
                ", floatingWindowVisible=$floatingWindowVisible"
        )
    }

    private fun pausePlayback() {
        // Any later start re-prepares the live stream instead of resuming the paused buffer.
        if (currentUrl.isNotBlank()) restartOnResume = true
        setPlaybackStarted(false)
        bufferingLogged = false
        buffering = false
        _networkNotice.value = NetworkNotice.NONE
        player?.setMute(true)
        player?.pause()
        // Only PLAYING becomes PAUSED; PREPARING, ERROR and ENDED are kept.
        if (_state.value == PlayerState.PLAYING) {
            _state.value = PlayerState.PAUSED
        }
        audioFocus.release()
    }

    /**
     * Returns true when the caller must not treat playback as started. It returns false only when
     * playback is visible, wanted and muted or holding focus; otherwise it pauses without clearing
     * playWhenReady.
     */
    private fun pauseUnexpectedPlayback(aliPlayer: AliPlayer): Boolean {
        if (player != aliPlayer) return true
        if ((pageVisible || floatingWindowVisible) && playWhenReady &&
            (muted || audioFocus.isHeld())
        ) return false
        pausePlayback()
        return true
    }

    private fun receiveNetworkSignal(signal: LiveNetworkSignal) {
        // Signals are only honoured for 8 seconds after they were sent.
        val age = System.currentTimeMillis() - signal.sentAtMs
        // Example: a signal sent 3000 ms ago has age 3000. Its expiry is posted 5001 ms later,
        // that is 8001 ms after sentAtMs. A sentAtMs in the future gives a negative age, and the
        // signal is dropped.
        if (age !in 0..8000L) return
        // With no anchor, Long.MIN_VALUE accepts any fresh signal. A signal older than the current
        // anchor is ignored, and an equal timestamp replaces it.
        if (signal.sentAtMs < (anchorNetworkSignal?.sentAtMs ?: Long.MIN_VALUE)) return
        anchorNetworkSignal = signal
        // Only one expiry is pending at a time; a newer anchor pushes it back.
        networkHandler.removeCallbacks(expireAnchorSignal)
        networkHandler.postDelayed(
            expireAnchorSignal,
            8001L - age
        )
        updateNetworkNotice()
    }

    private fun resetBufferingDiagnostics() {
        bufferingLogged = false
        lastDownloadBitrateBps = null
        lastNetworkEvent = null
    }

    private fun resetNetworkNotice() {
        buffering = false
        anchorNetworkSignal = null
        networkHandler.removeCallbacks(expireAnchorSignal)
        _networkNotice.value = NetworkNotice.NONE
    }

    private fun setPlaybackStarted(value: Boolean) {
        playbackStarted = value
        updateKeepScreenOn()
    }

    private fun startIfAllowed() {
        if ((!pageVisible && !floatingWindowVisible) || !playWhenReady) return
        val aliPlayer = player ?: return
        // The restart branch goes first. play() clears restartOnResume and prepares, and the
        // prepared listener re-enters here to reach the start branch.
        if (currentUrl.isNotBlank() && (
                restartOnResume ||
                aliPlayer.playerStatus in listOf(
                    IPlayer.error,
                    IPlayer.completion,
                    IPlayer.stopped
                )
            )
        ) {
            play(currentUrl)
            return
        }
        if (aliPlayer.playerStatus in listOf(IPlayer.prepared, IPlayer.started, IPlayer.paused)) {
            // Muted playback never asks for focus. If focus is denied, pause() clears
            // playWhenReady, so the stream stays paused until resume() or play().
            if (muted || audioFocus.requestFocus()) {
                aliPlayer.setMute(muted)
                aliPlayer.start()
            } else {
                pause()
            }
        }
    }

    private fun updateKeepScreenOn() {
        // A floating window alone does not keep the screen on; the page must be visible.
        surfaceView.keepScreenOn = pageVisible && playWhenReady && playbackStarted
    }

    private fun updateNetworkNotice() {
        // A missing active network counts as disconnected. If reading it fails, the device is
        // treated as connected.
        val networkUnavailable = try {
            connectivityManager != null && connectivityManager.activeNetwork == null
        } catch (e: Exception) {
            CrashLogger.warn(TAG, "Failed to read live playback connectivity", e)
            false
        }
        // The raw buffering flag counts only while playback is wanted, visible and PLAYING.
        val active = buffering && playWhenReady &&
            (pageVisible || floatingWindowVisible) &&
            _state.value == PlayerState.PLAYING
        _networkNotice.value = LiveBufferStateResolver.resolve(
            buffering = active,
            localDisconnected = networkUnavailable,
            anchorSignal = anchorNetworkSignal,
            nowMs = System.currentTimeMillis()
        )
        // Uses the raw flag, so a stall the resolver attributes to nothing is logged even when it
        // is otherwise suppressed.
        if (buffering && _networkNotice.value == NetworkNotice.NONE) logUnattributedBuffering()
    }

    /**
     * Detaches the old view and clears the player surface; surfaceCreated() on the new view
     * attaches it once it is laid out.
     */
    fun moveSurfaceTo(context: Context) {
        surfaceView.keepScreenOn = false
        surfaceView.holder.removeCallback(this)
        (surfaceView.parent as? ViewGroup)?.removeView(surfaceView)
        player?.setSurface(null)
        surfaceView = createSurfaceView(context)
        updateKeepScreenOn()
    }

    fun onPageInvisible() {
        pageVisible = false
        updateKeepScreenOn()
        // Playback continues in the floating window while the page is hidden.
        if (!floatingWindowVisible) pausePlayback()
    }

    fun onPageVisible() {
        pageVisible = true
        // Sets playWhenReady, so showing the page restarts playback even after an explicit
        // pause().
        resume()
        updateKeepScreenOn()
    }

    fun pause() {
        playWhenReady = false
        pausePlayback()
    }

    fun play(url: String) {
        // Throws IllegalArgumentException for a blank URL, even after release().
        require(url.isNotBlank()) { "直播播放地址为空" }
        if (player == null) return
        currentUrl = url
        restartOnResume = false
        playWhenReady = true
        setPlaybackStarted(false)
        _state.value = PlayerState.PREPARING
        player?.apply {
            setMute(true)
            // Stops the previous stream before switching the source, and resets diagnostics and
            // notice so they do not carry over.
            stop()
            resetBufferingDiagnostics()
            resetNetworkNotice()
            audioFocus.release()
            val source = UrlSource().also { it.uri = url }
            setDataSource(source)
            prepare()
        }
    }

    /**
     * Intended as the final call: it detaches callbacks, frees the player and unregisters
     * connectivity.
     */
    fun release() {
        pageVisible = false
        floatingWindowVisible = false
        playWhenReady = false
        restartOnResume = false
        currentUrl = ""
        setPlaybackStarted(false)
        player?.setMute(true)
        // Removed first, so a later surface event cannot reach a player that is being released.
        surfaceView.holder.removeCallback(this)
        player?.apply {
            stop()
            setSurface(null)
            release()
        }
        player = null
        resetNetworkNotice()
        if (networkCallbackRegistered) {
            try {
                connectivityManager?.unregisterNetworkCallback(networkCallback)
            } catch (e: Exception) {
                CrashLogger.warn(TAG, "Failed to unregister live playback connectivity callback", e)
            }
            networkCallbackRegistered = false
        }
        // Drops every pending post, including anchor expiry and queued connectivity updates.
        networkHandler.removeCallbacksAndMessages(null)
        resetBufferingDiagnostics()
        audioFocus.release()
        _state.value = PlayerState.IDLE
    }

    fun resume() {
        playWhenReady = true
        startIfAllowed()
    }

    fun retry() {
        // Re-prepares the last URL from scratch; without a URL it does nothing.
        if (currentUrl.isNotBlank()) play(currentUrl)
    }

    fun setFloatingWindowVisible(visible: Boolean) {
        floatingWindowVisible = visible
        // Showing either surface tries to start; once both are hidden, playback pauses but
        // playWhenReady is kept.
        if (pageVisible || visible) startIfAllowed() else pausePlayback()
    }

    fun setMute(mute: Boolean) {
        muted = mute
        // Muting releases focus straight away. Unmuting goes through startIfAllowed(), which
        // requests focus and may pause if it is denied.
        if (mute) {
            player?.setMute(true)
            audioFocus.release()
        } else {
            startIfAllowed()
        }
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        player?.surfaceChanged()
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        // Binds the player output to whichever holder reports creation.
        player?.setSurface(holder.surface)
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        player?.setSurface(null)
    }

    private companion object {
        const val TAG = "LivePlayerController"
    }
}
