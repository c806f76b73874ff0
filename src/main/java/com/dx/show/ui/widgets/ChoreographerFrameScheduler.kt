/*
 * Implements FrameScheduler by handing callbacks to the Choreographer of the thread that
 * constructs it, so each posted callback runs on that thread's next frame.
 */
package com.dx.show.ui.widgets

import android.view.Choreographer

internal class ChoreographerFrameScheduler : FrameScheduler {
    private val choreographer = Choreographer.getInstance()
    override fun postCallback(callback: Choreographer.FrameCallback) {
        choreographer.postFrameCallback(callback)
    }

    override fun removeCallback(callback: Choreographer.FrameCallback) {
        choreographer.removeFrameCallback(callback)
    }
}
