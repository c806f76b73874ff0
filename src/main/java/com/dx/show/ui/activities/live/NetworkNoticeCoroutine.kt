/*
 * Sends each pusher network notice to the activity, but only while this controller is still the
 * active pusher.
 */
package com.dx.show.ui.activities.live

import com.dx.show.app.live.LivePusherController

internal suspend fun networkNoticeCoroutine(controller: LivePusherController, activity: LiveRoomActivity) {
    controller.networkNotice.collect { notice ->
        if (activity.activePusher() !== controller) return@collect
        activity.updateNetworkNotice(notice)
    }
}
