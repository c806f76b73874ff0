package com.dx.show.ui.fragments

import app.model.PlaybackProgress
import com.dx.show.ui.widgets.FrameDriver

/**
 * Lets FrameDriver.setProgress be passed wherever a (PlaybackProgress) -> Unit callback is expected.
 */
internal class SubmitProgressRef(private val view: FrameDriver) : (PlaybackProgress) -> Unit {
    override fun invoke(progress: PlaybackProgress) { view.setProgress(progress) }
}
