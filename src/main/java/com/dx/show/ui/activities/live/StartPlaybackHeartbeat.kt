/*
 * Confirms with LiveRepository that playback of a stream has started and passes the heartbeat to
 * the activity. Both outcomes are dropped when the current session id no longer equals streamId,
 * so a stale response cannot touch a newer session.
 */
package com.dx.show.ui.activities.live

import com.dx.show.app.data.model.ToastType
import com.dx.show.app.data.model.entities.LiveRoomVO
import com.dx.show.app.data.repository.LiveRepository
import com.dx.show.app.live.BannedNoticeUtils
import app.toast.ToastHelper
import java.util.concurrent.CancellationException

class StartPlaybackHeartbeat(
    private val activity: LiveRoomActivity,
    private val room: LiveRoomVO,
    private val streamId: String,
    private val heartbeatAt: Long,
) {
    suspend operator fun invoke() {
        runCatching {
            LiveRepository.confirmPlaybackStarted(room.id, streamId)
        }.onSuccess { heartbeat ->
            if (activity.currentSessionId() != streamId) return
            if (!activity.handleHeartbeat(heartbeat, room)) return
            // Records the time captured at construction, and the next heartbeat is scheduled only
            // if handleHeartbeat accepted this one.
            activity.setHeartbeatTimestamp(heartbeatAt)
            activity.scheduleNextHeartbeat()
        }.onFailure { throwable ->
            if (throwable is CancellationException) throw throwable
            if (activity.currentSessionId() != streamId) return
            activity.setPlaybackStarting(false)
            ToastHelper.showToast(BannedNoticeUtils.normalizeNotice(throwable.message, "确认直播播放失败"), ToastType.Confirmation)
        }
    }
}
