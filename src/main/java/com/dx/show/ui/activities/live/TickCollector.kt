/*
 * On each emitted tick, passes the elapsed value fixed at construction to the activity's countdown
 * update.
 */
package com.dx.show.ui.activities.live

import kotlinx.coroutines.flow.FlowCollector

internal class TickCollector(
    private val activity: LiveRoomActivity,
    private val elapsed: Long
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        activity.updateCountdown(elapsed)
    }
}
