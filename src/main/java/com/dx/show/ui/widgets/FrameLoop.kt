/*
 * Drives a per-frame callback on the Choreographer. start() posts one callback, each doFrame
 * passes the frame time to renderProgress and posts the next, and stop() removes any pending one.
 * The frameScheduled flag keeps at most one callback posted, so repeated start() calls do not
 * double the rate.
 */
package com.dx.show.ui.widgets

import android.view.Choreographer
import androidx.annotation.MainThread

internal class FrameLoop(
  private val renderProgress: (frameTimeNanos: Long) -> Unit,
  private val postFrame: (Choreographer.FrameCallback) -> Unit = { callback ->
    Choreographer.getInstance().postFrameCallback(callback)
  },
  private val removeFrame: (Choreographer.FrameCallback) -> Unit = { callback ->
    Choreographer.getInstance().removeFrameCallback(callback)
  }
) : Choreographer.FrameCallback {
  private var running = false
  private var frameScheduled = false

  private fun scheduleFrame() {
    if (!running || frameScheduled) {
      return
    }
    frameScheduled = true
    postFrame(this)
  }

  @MainThread
  fun start() {
    running = true
    scheduleFrame()
  }

  @MainThread
  fun stop() {
    running = false
    if (frameScheduled) {
      removeFrame(this)
    }
    frameScheduled = false
  }

  override fun doFrame(frameTimeNanos: Long) {
    // Cleared first because this callback has already been consumed; otherwise scheduleFrame would
    // treat it as still pending and never post again.
    frameScheduled = false
    if (!running) {
      return
    }
    renderProgress(frameTimeNanos)
    scheduleFrame()
  }
}
