package com.dx.show.ui.fragments

import com.dx.show.app.core.util.PermissionEvent

class PermissionEventLogger(
    private val fragment: ShortVideoPublishFragment
) : (PermissionEvent) -> Unit {
    override fun invoke(event: PermissionEvent) {
        // Records each location permission event under the "permission" tag with its state.
        fragment.cacheHandle.logInfo(
            "permission",
            "permission" to "location",
            "state" to event
        )
    }
}
