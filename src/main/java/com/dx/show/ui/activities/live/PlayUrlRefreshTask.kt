/*
 * Fetches fresh stream URLs for a room and restarts the given player on them, but only if the
 * activity still uses that player and session once the fetch returns.
 */
package com.dx.show.ui.activities.live

import app.logging.CrashLogger
import com.dx.show.app.data.model.entities.LiveRoomVO
import com.dx.show.app.data.repository.LiveRepository
import com.dx.show.app.live.LivePlayerController
import kotlinx.coroutines.CancellationException

class PlayUrlRefreshTask(
    private val room: LiveRoomVO,
    private val activity: LiveRoomActivity,
    private val controller: LivePlayerController,
    private val preferredUrl: String,
) {
    suspend fun run() {
        try {
            val urls = LiveRepository.fetchStreamUrl(room.id)
            // The fetch suspends, so the activity may have switched players meanwhile, and stale
            // results are dropped silently.
            if (activity.activePlayer() !== controller || activity.currentSessionId() != preferredUrl) return
            val rtmpUrl = urls.preferredPlayUrl()
            if (rtmpUrl.isBlank()) return activity.showPlayFailure(room, "直播播放地址为空")
            // The HLS URL is kept as a pending fallback only when it differs from the chosen play
            // URL; if both are the same string, an empty value is stored.
            val hlsUrl = urls.hlsUrl.orEmpty().takeUnless { it == rtmpUrl }.orEmpty()
            activity.setPendingPlayUrl(hlsUrl)
            controller.play(rtmpUrl)
        } catch (error: CancellationException) {
            // Rethrown so that cancelling the caller's coroutine is not reported as a play
            // failure.
            throw error
        } catch (error: Throwable) {
            CrashLogger.error("LiveRoomActivity", "refresh live play url failed", error)
            // A failure from an outdated refresh must not tear down the current player.
            if (activity.activePlayer() !== controller || activity.currentSessionId() != preferredUrl) return
            activity.releasePlayer()
            activity.showPlayFailure(room, error.message ?: "直播播放失败")
        }
    }
}
