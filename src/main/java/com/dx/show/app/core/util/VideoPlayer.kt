/*
 * Defines what a video player backend must offer. This covers the video's size and rotation,
 * playback controls, position and duration, and source and display settings. It also covers
 * listener registration for preparation, size changes, completion, errors, seeks, status, loading,
 * progress and stop.
 */
package com.dx.show.app.core.util

import android.view.Surface

/**
 * 视频播放器接口抽象
 */
interface VideoPlayer {

    // --- 视频信息 ---
    val videoWidth: Int
    val videoHeight: Int
    val videoRotation: Int

    // --- 播放控制 ---
    fun start()
    fun pause()
    fun stop()
    fun release()
    fun reset()

    // --- 状态查询 ---
    fun isPlaying(): Boolean

    val playerStatus: PlayerState

    // --- 进度与时长 ---
    val currentPosition: Long
    val duration: Long
    /**
     * accurate defaults to false when omitted; overriding implementations inherit this default and
     * cannot redeclare it.
     */
    fun seekTo(positionMs: Long, accurate: Boolean = false)

    // --- 配置 ---
    fun setSurface(surface: Surface?)
    fun setLoop(loop: Boolean)
    fun setMute(mute: Boolean)
    fun setSource(source: String)
    /**
     * Start position is in milliseconds, matching seekTo's parameter.
     */
    fun setStartTime(positionMs: Long)
    fun setSpeed(speed: Float)
    fun setScalingMode(mode: Int)
    fun prepare()
    fun setAutoPlay(autoPlay: Boolean)
    fun clearScreen()

    // --- 回调注册 ---
    fun setOnPreparedListener(listener: () -> Unit)

    fun setOnVideoSizeChangedListener(listener: (width: Int, height: Int) -> Unit)

    fun setOnCompletionListener(listener: () -> Unit)

    fun setOnErrorListener(listener: (VideoPlaybackError) -> Unit)

    fun setOnSeekCompleteListener(listener: () -> Unit)

    fun setOnStatusListener(listener: (PlayerState) -> Unit)

    fun setPlayerCallback(value: ScaleMode)

    fun setOnLoadingListener(listener: (isLoading: Boolean) -> Unit)

    fun setOnProgressListener(listener: (progress: Long) -> Unit)

    fun setOnStopListener(listener: () -> Unit)
}
