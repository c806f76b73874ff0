/*
 * Contract for posting and cancelling Choreographer frame callbacks through a replaceable
 * scheduler.
 */
package com.dx.show.ui.widgets

import android.view.Choreographer

interface FrameScheduler {
    fun postCallback(callback: Choreographer.FrameCallback)
    fun removeCallback(callback: Choreographer.FrameCallback)
}
