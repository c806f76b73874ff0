/*
 * Runs a one-second animation on frame callbacks and hands each frame's progress to a subclass.
 * start posts to the scheduler. doFrame turns frame time into progress, calls advance, invalidates
 * and reposts until the end, then completes the deferred that awaitFinish waits on. stop pauses
 * but keeps the elapsed time, and close tears everything down once.
 */
package com.dx.show.ui.widgets

import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.view.Choreographer
import kotlinx.coroutines.CompletableDeferred
import java.io.Closeable

abstract class BaseFrameDrawable(
    private val scheduler: FrameScheduler = ChoreographerFrameScheduler()
) : Drawable(), Animatable, Choreographer.FrameCallback, Closeable {

    private val finished = CompletableDeferred<Unit>()
    private var running = false
    private var ended = false
    private var closed = false
    private var startFrameNanos: Long? = null
    private var elapsedNanos = 0L
    private var alpha = 255
    private var colorFilter: ColorFilter? = null

    val currentAlpha: Int
        get() = alpha

    val currentColorFilter: ColorFilter?
        get() = colorFilter

    suspend fun awaitFinish() {
        finished.await()
    }

    final override fun isRunning(): Boolean = running

    final override fun start() {
        // Once the animation has finished or been closed, it cannot restart.
        if (ended || closed) {
            return
        }
        if (!running) {
            running = true
            startFrameNanos = null
            scheduler.postCallback(this)
        }
    }

    final override fun stop() {
        running = false
        // Clearing the origin lets the next start resume from elapsedNanos.
        startFrameNanos = null
        scheduler.removeCallback(this)
    }

    final override fun close() {
        if (closed) {
            return
        }
        closed = true
        stop()
        // Cancelling makes any pending awaitFinish call throw CancellationException; it has no
        // effect after completion.
        finished.cancel()
        release()
    }

    final override fun doFrame(frameTimeNanos: Long) {
        // This guards against a frame that was already dispatched after stop or close.
        if (!running || closed) {
            return
        }

        // The origin is back-dated by the elapsed time: stopped at 400 ms and restarted at frame
        // T, the origin is T−400 ms, so progress continues from 0.4.
        val originNanos = startFrameNanos ?: (frameTimeNanos - elapsedNanos).also { origin ->
            startFrameNanos = origin
        }
        // Playback lasts one second; progress runs from 0 to 1 over it
        elapsedNanos = (frameTimeNanos - originNanos).coerceIn(0L, 1_000_000_000L)

        val rendered = advance(elapsedNanos.toDouble() / 1_000_000_000L)
        invalidateSelf()

        // If advance returns false at one second, frames keep being posted until it returns true.
        if (elapsedNanos == 1_000_000_000L && rendered) {
            ended = true
            stop()
            finished.complete(Unit)
        } else {
            scheduler.postCallback(this)
        }
    }

    abstract fun advance(progress: Double): Boolean

    abstract fun release()

    @Deprecated("Deprecated in Java")
    final override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    final override fun setAlpha(alpha: Int) {
        this.alpha = alpha
        invalidateSelf()
    }

    final override fun setColorFilter(colorFilter: ColorFilter?) {
        this.colorFilter = colorFilter
        invalidateSelf()
    }

    companion object
}
