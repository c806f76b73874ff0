/*
 * Drives per-frame drawing of playback progress: a FrameLoop calls renderFrame, which smooths the
 * latest stored progress through SmoothProgressAnimator and hands the result to render. Switching
 * mediaKey resets smoothing so one item never blends into the next.
 */
package com.dx.show.ui.widgets

import app.model.PlaybackProgress

internal class FrameDriver(
    private val canRender: () -> Boolean,
    private val render: (mediaKey: String, positionMs: Long, durationMs: Long) -> Unit
) {
    private var progress = PlaybackProgress()
    private val animator = SmoothProgressAnimator()
    private val frameClock = FrameLoop(::renderFrame)

    fun setProgress(progress: PlaybackProgress) {
        if (this.progress.mediaKey != progress.mediaKey) {
            animator.reset()
        }
        this.progress = progress
    }

    fun start() {
        frameClock.start()
    }

    fun stop() {
        frameClock.stop()
        animator.reset()
    }

    fun reset() {
        animator.reset()
    }

    private fun renderFrame(frameTimeNanos: Long) {
        // Once canRender is false the driver stops itself, so start must be called again.
        if (!canRender()) {
            stop()
            return
        }
        // One snapshot keeps key and duration consistent.
        val progress = progress
        val animatedMs = animator.update(
            positionMs = progress.positionMs,
            durationMs = progress.durationMs,
            frameTimeNanos = frameTimeNanos
        )
        render(progress.mediaKey, animatedMs, progress.durationMs)
    }
}
