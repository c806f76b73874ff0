/*
 * Starts child coroutines in the given scope for one pusher controller. One collects state and one
 * collects errors, and a preview collector is added only when showPreview is set. Each runs until
 * the scope is cancelled or its flow completes.
 */
package com.dx.show.ui.activities.live

import com.dx.show.app.live.LivePusherController
import com.dx.show.app.live.PlayerState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// 状态和错误事件总是收集，预览事件仅在 showPreview 时收集。
internal fun CoroutineScope.pusherLaunchCoroutine(showPreview: Boolean, controller: LivePusherController, activity: LiveRoomActivity) {
    launch {
        controller.state.collect { playerState ->
            if (showPreview && activity.activePusher() === controller) activity.refreshControls()
            // Unlike the control refresh, showing the playing UI does not check whether this
            // controller is the active pusher.
            if (playerState != PlayerState.PLAYING) return@collect
            activity.showPlayingUi()
        }
    }
    if (showPreview) launch {
        controller.previewStarted.collect {
            activity.hideLoading()
            activity.binding.followText.isEnabled = true
            // If link-mic was active when the preview started, it is disabled first and then
            // restarted, in that order.
            if (activity.isLinkMicActive()) {
                activity.setLinkMicEnabled(false)
                activity.restartLinkMic()
            }
        }
    }
    launch {
        controller.errors.collect { error ->
            activity.handlePusherFailure(error)
        }
    }
}
