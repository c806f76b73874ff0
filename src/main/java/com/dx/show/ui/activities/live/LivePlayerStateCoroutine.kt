/*
 * Collects the player controller's state and acts only while it is the activity's active player.
 * Each state updates the background service and controls. PLAYING also shows the playing UI and
 * starts the countdown.
 */
package com.dx.show.ui.activities.live

import com.dx.show.app.live.LivePlayerController
import com.dx.show.app.live.PlayerState

// 拉流状态变化同时驱动 UI 和后台服务。
internal suspend fun livePlayerStateCoroutine(controller: LivePlayerController, activity: LiveRoomActivity) {
    controller.state.collect { playerState ->
        if (activity.activePlayer() !== controller) return@collect

        // When no background service is present, the safe call skips this update, and the controls
        // are still refreshed.
        activity.backgroundService()?.updatePlaybackState(playerState)
        activity.refreshControls()

        when (playerState) {
            PlayerState.PLAYING -> {
                activity.showPlayingUi()
                activity.startCountdown()
            }
            PlayerState.PREPARING -> activity.showPreparing()
            else -> Unit
        }
    }
}
