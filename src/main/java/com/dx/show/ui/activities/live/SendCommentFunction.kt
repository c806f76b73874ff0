package com.dx.show.ui.activities.live

/**
 * Adapts the activity's sendComment to a no-argument function value.
 */
class SendCommentFunction(
    private val activity: LiveRoomActivity,
) : () -> Unit {
    override fun invoke() {
        activity.sendComment()
    }
}
