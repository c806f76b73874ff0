package com.dx.show.ui.activities.live

/**
 * Adapts the activity's stopLive to a no-argument function value.
 */
class StopLiveFunction(
    private val activity: LiveRoomActivity,
) : () -> Unit {
    override fun invoke() {
        activity.stopLive()
    }
}
