package com.dx.show.app.core.util

import android.content.Context
import com.dx.show.ui.widgets.PlaybackDisplayView
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The player of the feed pages: one engine ([VideoPlayer], the VOD player by default) bound to the
 * display view of the page in front. It keeps which video is loaded (its key), forwards the
 * engine's events as ready / state / first frame / rendering / error / completion callbacks, and
 * publishes a snapshot (key, position, duration, play-when-ready) after each change.
 */
class VideoPlayerManager(
    context: Context,
    private val engine: VideoPlayer = TencentVodPlayer(context),
) {
    /** What the page shows about the playback. */
    enum class PlaybackStatus { IDLE, BUFFERING, PLAYING, PAUSED, ENDED, ERROR }

    /** Whether a source is being prepared. */
    enum class PrepareState { IDLE, PREPARING, PREPARED }

    /** The playback of one video at one moment, used to resume it later. */
    data class PlayerSnapshot(
        val videoKey: String = "",
        val positionMs: Long = 0L,
        val durationMs: Long = 0L,
        val playWhenReady: Boolean = true,
        val isStalled: Boolean = false,
    )

    /** Hands the display view over to whoever shows the video loaded under a key. */
    internal interface Forwarder {
        fun transferPlayer(videoKeys: String, playerView: PlaybackDisplayView)
    }

    private var displayView: PlaybackDisplayView? = null
    private var forwarder: Forwarder? = null
    private var fillMode = ScaleMode.SCALE_ASPECT_FILL
    private var fitMode = ScaleMode.SCALE_ASPECT_FIT
    private var playWhenReady = true
    private var videoKey = ""
    private var videoWidth = 0
    private var videoHeight = 0
    private var keptPositionMs = -1L
    private var firstFrameRendered = false
    private var buffering = false
    private var speed = 1f

    private var progressListener: ((String, Long, Long) -> Unit)? = null
    private var onReady: (() -> Unit)? = null
    private var onStateChanged: ((PlaybackStatus) -> Unit)? = null
    private var onFirstFrame: (() -> Unit)? = null
    private var onRenderingChanged: ((Boolean) -> Unit)? = null
    private var onError: ((VideoPlaybackError) -> Unit)? = null
    private var onCompletion: (() -> Unit)? = null

    private val _playbackStates = MutableStateFlow(PlayerSnapshot())
    val playbackStates: StateFlow<PlayerSnapshot> = _playbackStates.asStateFlow()

    var prepareState = PrepareState.IDLE
        private set

    var playbackStatus = PlaybackStatus.IDLE
        private set

    /** The engine's own state. */
    val state: PlayerState get() = engine.playerStatus

    val isReady: Boolean
        get() = prepareState == PrepareState.PREPARED && !buffering

    val positionMs: Long get() = engine.currentPosition.coerceAtLeast(0L)

    val durationMs: Long get() = engine.duration.coerceAtLeast(0L)

    val playbackSpeed: Float get() = speed

    /** Width over height of the loaded video, null while unknown. */
    val videoAspectRatio: Float?
        get() = if (videoWidth > 0 && videoHeight > 0) videoWidth.toFloat() / videoHeight else null

    val snapshot: PlayerSnapshot
        get() = PlayerSnapshot(videoKey, positionMs, durationMs, playWhenReady, isStalled = buffering)

    init {
        engine.setOnPreparedListener {
            prepareState = PrepareState.PREPARED
            buffering = false
            keptPositionMs.takeIf { it > 0L }?.let { engine.seekTo(it, true) }
            keptPositionMs = -1L
            publish()
            onReady?.invoke()
            if (playWhenReady) engine.start()
        }
        engine.setOnStatusListener { status ->
            playbackStatus = when (status) {
                PlayerState.STARTED, PlayerState.PLAYING -> PlaybackStatus.PLAYING
                PlayerState.PAUSED -> PlaybackStatus.PAUSED
                PlayerState.PREPARING, PlayerState.INITIALIZED -> PlaybackStatus.BUFFERING
                PlayerState.COMPLETED, PlayerState.ENDED, PlayerState.STOPPED -> PlaybackStatus.ENDED
                PlayerState.ERROR -> PlaybackStatus.ERROR
                else -> PlaybackStatus.IDLE
            }
            if (playbackStatus == PlaybackStatus.PLAYING && !firstFrameRendered) {
                firstFrameRendered = true
                onFirstFrame?.invoke()
            }
            publish()
            onStateChanged?.invoke(playbackStatus)
        }
        engine.setOnLoadingListener { loading ->
            buffering = loading
            onRenderingChanged?.invoke(loading)
        }
        engine.setOnProgressListener { position ->
            progressListener?.invoke(videoKey, position, durationMs)
        }
        engine.setOnVideoSizeChangedListener { width, height ->
            videoWidth = width
            videoHeight = height
            applyLayout()
        }
        engine.setOnErrorListener { error ->
            prepareState = PrepareState.IDLE
            playbackStatus = PlaybackStatus.ERROR
            publish()
            onError?.invoke(error)
        }
        engine.setOnCompletionListener {
            publish()
            onCompletion?.invoke()
        }
    }

    fun setProgressListener(listener: (String, Long, Long) -> Unit) {
        progressListener = listener
    }

    internal fun setDisplayView(view: PlaybackDisplayView) {
        displayView?.unbindOutput()
        displayView = view
        view.bindOutput(onSurfaceChanged = engine::setSurface, onSizeChanged = ::applyLayout)
        applyLayout()
    }

    fun setPlayWhenReady(value: Boolean) {
        playWhenReady = value
        engine.setAutoPlay(value)
    }

    fun setLooping(value: Boolean) = engine.setLoop(value)

    /** The mode for videos taller than wide, and for the others. */
    fun setScaleModes(portrait: ScaleMode, landscape: ScaleMode) {
        fillMode = portrait
        fitMode = landscape
        applyLayout()
    }

    fun setOnReady(listener: () -> Unit) { onReady = listener }
    fun setOnStateChanged(listener: (PlaybackStatus) -> Unit) { onStateChanged = listener }
    fun setOnFirstFrame(listener: () -> Unit) { onFirstFrame = listener }
    fun setOnRenderingChanged(listener: (Boolean) -> Unit) { onRenderingChanged = listener }
    fun setOnError(listener: (VideoPlaybackError) -> Unit) { onError = listener }
    fun setOnCompletion(listener: () -> Unit) { onCompletion = listener }

    internal fun setPlayerForwarder(value: Forwarder) {
        forwarder = value
    }

    fun hasRenderedFirstFrame(): Boolean = firstFrameRendered

    /** Loads a video under its key; the same key already loaded is kept as it is. */
    fun loadVideo(url: String, key: String, videoWidth: Int, videoHeight: Int) {
        if (key == videoKey && prepareState != PrepareState.IDLE) return
        engine.reset()
        if (key != videoKey) keptPositionMs = -1L
        videoKey = key
        this.videoWidth = videoWidth
        this.videoHeight = videoHeight
        firstFrameRendered = false
        buffering = true
        prepareState = PrepareState.PREPARING
        applyLayout()
        displayView?.let { view -> forwarder?.transferPlayer(key, view) }
        engine.setSource(url)
        engine.setSpeed(speed)
        engine.prepare()
        publish()
    }

    /** Starts the loaded video from [positionMs] (0 keeps the position) once it is prepared. */
    fun play(playWhenReady: Boolean = true, positionMs: Long = 0L) {
        setPlayWhenReady(playWhenReady)
        if (positionMs > 0L) {
            if (prepareState == PrepareState.PREPARED) engine.seekTo(positionMs, true) else keptPositionMs = positionMs
        }
        if (playWhenReady) ActiveManagerHolder.setActiveManager(this)
        if (playWhenReady && prepareState == PrepareState.PREPARED) engine.start()
        publish()
    }

    /** Another player became the active one: this one stops playing. */
    fun deactivate() = pause()

    fun pause() {
        playWhenReady = false
        engine.pause()
        publish()
    }

    fun resume() {
        if (videoKey.isBlank()) return
        play(playWhenReady = true)
    }

    fun stop() {
        engine.stop()
        prepareState = PrepareState.IDLE
        publish()
    }

    /** Remembers the current position, so the next prepare of the same video continues there. */
    fun keepPosition() {
        if (videoKey.isNotBlank()) keptPositionMs = positionMs
    }

    /** Loads the kept video again after a release. */
    fun restore() {
        val kept = _playbackStates.value
        if (kept.videoKey.isBlank()) return
        if (keptPositionMs <= 0L) keptPositionMs = kept.positionMs
        publish()
    }

    fun release() {
        ActiveManagerHolder.clearActiveManager(this)
        keepPosition()
        engine.release()
        displayView?.unbindOutput()
        prepareState = PrepareState.IDLE
        playbackStatus = PlaybackStatus.IDLE
        firstFrameRendered = false
    }

    fun seekTo(positionMs: Long): Boolean {
        if (prepareState != PrepareState.PREPARED) return false
        engine.seekTo(positionMs.coerceAtLeast(0L), false)
        return true
    }

    /** Ends a seek gesture at its final position, seeking exactly. */
    fun commitSeek(positionMs: Long): Boolean {
        if (prepareState != PrepareState.PREPARED) return false
        engine.seekTo(positionMs.coerceAtLeast(0L), true)
        publish()
        return true
    }

    fun cancelSeek(): Boolean = prepareState == PrepareState.PREPARED

    fun setSpeed(value: Float) {
        speed = value
        engine.setSpeed(value)
    }

    private fun applyLayout() {
        val view = displayView ?: return
        val ratio = if (videoWidth > 0 && videoHeight > 0) videoWidth.toFloat() / videoHeight else null
        view.setVideoLayout(ratio, if (ratio != null && ratio > 1f) fitMode else fillMode)
    }

    private fun publish() {
        _playbackStates.value = snapshot
    }
}
