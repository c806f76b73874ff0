package com.dx.show.ui.fragments

import com.dx.show.app.core.util.PermissionEvent
import com.dx.show.app.core.util.SocialPublishLogger

class PermissionEventLogger(
    private val flow: SocialPublishLogger.PublishFlow,
) : (PermissionEvent) -> Unit {
    override fun invoke(event: PermissionEvent) {
        // Logs every event, with its state, under the fixed camera_audio permission key.
        flow.logInfo("permission", "permission" to "camera_audio", "state" to event)
    }
}
