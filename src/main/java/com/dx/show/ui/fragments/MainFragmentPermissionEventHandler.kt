/*
 * Logs each camera-and-audio permission event on the given publish flow under the "permission"
 * step, with the event recorded as the state.
 */
package com.dx.show.ui.fragments

import com.dx.show.app.core.util.PermissionEvent
import com.dx.show.app.core.util.SocialPublishLogger

class MainFragmentPermissionEventHandler(
    private val flow: SocialPublishLogger.PublishFlow
) : Function1<PermissionEvent, Unit> {
    override fun invoke(event: PermissionEvent) {
        flow.logInfo(
            "permission",
            "permission" to "camera_audio",
            "state" to event
        )
    }
}
