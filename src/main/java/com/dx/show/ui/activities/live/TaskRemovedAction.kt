/*
 * A callback that force-closes the current room with the reason "task_removed".
 */
package com.dx.show.ui.activities.live

class TaskRemovedAction(
    private val activity: LiveRoomActivity,
) : () -> Unit {
    override fun invoke() {
        activity.forceClose(activity.currentRoomId(), "task_removed")
    }
}
