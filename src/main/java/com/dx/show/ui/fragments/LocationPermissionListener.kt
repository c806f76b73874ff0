/*
 * Records every location permission event in the publish flow log, tagged as location so it can be
 * told apart from camera events.
 */
package com.dx.show.ui.fragments

import com.dx.show.app.core.util.PermissionEvent

class LocationPermissionListener(
    private val fragment: SocialPostPublishFragment
) : (PermissionEvent) -> Unit {
    override fun invoke(event: PermissionEvent) {
        fragment.publishFlow.logInfo(
            "permission",
            "permission" to "location",
            "state" to event
        )
    }
}
