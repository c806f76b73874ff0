package com.dx.show.ui.fragments

import com.dx.show.app.core.util.PermissionEvent
import com.dx.show.app.core.util.SocialPublishLogger

class PermissionEventLogger(
    private val flow: SocialPublishLogger.PublishFlow,
    private val permission: String = "camera_audio",
) : (PermissionEvent) -> Unit {
    // Records each location permission event of the short video publish screen under the
    // "permission" tag with its state.
    constructor(fragment: ShortVideoPublishFragment) : this(fragment.cacheHandle, "location")

    override fun invoke(event: PermissionEvent) {
        // Logs every event, with its state, under the permission key given (camera_audio unless
        // the publish screen made it).
        flow.logInfo("permission", "permission" to permission, "state" to event)
    }
}
