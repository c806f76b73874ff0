/*
 * Zero-argument callback that passes link-mic window closing to the held activity each time it is
 * invoked.
 */
package com.dx.show.ui.activities.live

/**
 * Function reference to LiveRoomActivity.handleLinkMicWindowClose.
 */
internal class LinkMicWindowCloseRef(
    val activity: LiveRoomActivity,
) : () -> Unit {
    override fun invoke() {
            activity.handleLinkMicWindowClose()
        }
}
