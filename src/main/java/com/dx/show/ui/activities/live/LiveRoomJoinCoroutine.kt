package com.dx.show.ui.activities.live

import androidx.lifecycle.Lifecycle

import com.dx.show.app.data.model.entities.LiveRoomStatus
import com.dx.show.app.data.model.entities.LiveRoomVO
import com.dx.show.app.data.model.entities.LiveWatchScene
import com.dx.show.app.data.repository.LiveRepository
import com.dx.show.app.live.LivePlayerHolder

import app.logging.CrashLogger

import java.util.concurrent.CancellationException

/**
 * 观众进入直播间的协程体：
 * 1) 查询直播状态（fetchLiveStatus）并刷新房间
 * 2) 已有本地会话时直接恢复；否则调 joinRoom 拿 sessionId / 播放地址
 * 3) 绑定 IM 群组并启动播放
 * 结束时总会复位加入状态。
 */
internal class LiveRoomJoinCoroutine(
    private val vo: LiveRoomVO,
    private val activity: LiveRoomActivity,
) {
    suspend operator fun invoke() {
        try {
            // Cancellation is rethrown so the coroutine stops instead of showing an error. Any
            // other failure is logged and shown, then ends the join here; the finally block still
            // runs.
            val statusResult = runCatching {
                LiveRepository.fetchLiveStatus(vo.id)
            }.getOrElse { error ->
                if (error is CancellationException) throw error
                CrashLogger.error("LiveRoomActivity", "query live status before audience join failed", error)
                LiveRoomActivity.showStatusMessage(activity, error.message ?: "获取直播状态失败")
                return
            }
            invokeWithStatus(vo, statusResult)
        } finally {
            // 无论成功、失败还是提前返回，都复位加入状态
            LiveRoomActivity.setJoining(activity, false)
            LiveRoomActivity.finishAction(activity, LiveRoomActivity.LoadingAction.JOIN)
        }
    }

    private suspend fun invokeWithStatus(
        vo: LiveRoomVO,
        statusResult: com.dx.show.app.data.model.entities.LiveStatusVO,
    ) {
        // The room gets the queried status before any branch runs, so the UI and the checks below
        // see the same status.
        val latestRoom = vo.copy(roomStatus = statusResult.liveStatus)
        LiveRoomActivity.applyRoom(activity, latestRoom)

        val localSessionActive = !LiveRoomActivity.hasLiveSession(activity) &&
            LiveRoomActivity.currentSessionId(activity).isNotBlank() &&
            LiveRoomActivity.currentRoomId(activity).isNotBlank()

        when (latestRoom.roomStatus) {
            LiveRoomStatus.CREATED,
            LiveRoomStatus.PREPARING,
            -> LiveRoomActivity.showStatusMessage(activity, "直播尚未开始")

            LiveRoomStatus.INTERRUPTED -> LiveRoomActivity.showStatusMessage(
                activity,
                "直播暂时中断，正在等待主播重连…",
            )

            LiveRoomStatus.FINISHED -> LiveRoomActivity.showFinishedRoom(activity, latestRoom)
            LiveRoomStatus.BANNED -> LiveRoomActivity.showUnavailable(activity, "直播暂不可用")

            LiveRoomStatus.LIVING -> Unit
        }
        // A join goes ahead only when LIVING, or when INTERRUPTED with a usable local session.
        // Other statuses keep only the message shown above.
        val canJoin = latestRoom.roomStatus == LiveRoomStatus.LIVING ||
            (latestRoom.roomStatus == LiveRoomStatus.INTERRUPTED && localSessionActive)
        if (!canJoin) {
            // If the room is not joinable, the local session's player is released and the server
            // is told to leave, so the old session is not left open.
            if (localSessionActive) {
                LiveRoomActivity.setLoadingVisible(activity, true)
                LivePlayerHolder.releaseSession(LiveRoomActivity.currentSessionId(activity))
                LiveRepository.leaveRoomInBackground(latestRoom.id, LiveRoomActivity.currentSessionId(activity))
            }
            return
        }
        // This resume path reuses the stored session id, stream, group and detached player without
        // calling joinRoom.
        if (localSessionActive) {
            LiveRoomActivity.setLoadingVisible(activity, true)
            LiveRoomActivity.setSessionId(activity, LiveRoomActivity.currentSessionId(activity))
            LiveRoomActivity.setPlaybackPending(activity, true)
            LiveRoomActivity.setStreamUrl(activity, LiveRoomActivity.currentStreamUrl(activity).takeIf { it != LiveRoomActivity.currentRoomId(activity) }.orEmpty())
            val currentGroupId = LiveRoomActivity.currentGroupId(activity)
            // Falls back to the room's group id when no group is stored.
            LiveRoomActivity.bindImGroup(activity, currentGroupId.ifBlank { latestRoom.groupId.orEmpty() })
            val playerPlayer = LivePlayerHolder.detachSession(LiveRoomActivity.currentSessionId(activity))
            LiveRoomActivity.startRealtimeChannel(activity, LiveRoomActivity.currentRoomId(activity), LiveRoomActivity.currentUserId(activity), playerPlayer)
            LiveRoomActivity.bindChatUser(activity, LiveRoomActivity.currentUserId(activity))
            LiveRoomActivity.refreshRoomUi(activity)
            return
        }

        runCatching {
            LiveRepository.joinRoom(latestRoom.id, LiveWatchScene.ROOM)
        }.onSuccess { watchVO ->
            if (LiveRoomActivity.isLeaving(activity) || activity.isFinishing) {
                LiveRepository.leaveRoomInBackground(latestRoom.id, watchVO.sessionId)
                return
            }
            // The session is also dropped when the activity is below STARTED and no floating
            // window is showing, since nothing would display the stream.
            val floatingWindowContextVisible = activity.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED) ||
                (LiveRoomActivity.getFloatingWindow(activity)?.isShowing == true)
            if (!floatingWindowContextVisible) {
                LiveRepository.leaveRoomInBackground(latestRoom.id, watchVO.sessionId)
                return
            }
            LiveRoomActivity.setSessionId(activity, watchVO.sessionId)
            LiveRoomActivity.applyRoom(activity, watchVO.room.takeIf { it.id.isNotBlank() } ?: latestRoom)
            // The server room replaces the local one only when it has a non-blank id. The status
            // is checked again because joinRoom may return a newer one.
            val roomAfterJoin = LiveRoomActivity.getLatestRoom(activity) ?: latestRoom
            when (roomAfterJoin.roomStatus) {
                LiveRoomStatus.CREATED,
                LiveRoomStatus.PREPARING,
                -> LiveRoomActivity.showStatusMessage(activity, "直播尚未开始")
                LiveRoomStatus.INTERRUPTED -> Unit
                LiveRoomStatus.LIVING -> Unit
                LiveRoomStatus.FINISHED -> LiveRoomActivity.showFinishedRoom(activity, roomAfterJoin)
                LiveRoomStatus.BANNED -> LiveRoomActivity.showUnavailable(activity, "直播暂不可用")
            }
            if (!roomAfterJoin.roomStatus.canAudiencePlay) {
                // 房间状态不可播放：不拉流，但保留已设置的 sessionId。
                LiveRoomActivity.markPlayDisabled(activity, true)
                return
            }
            // 播放使用 preferredPlayUrl；与其相同的 HLS 地址不单独保存。
            LiveRoomActivity.setStreamUrl(activity, watchVO.play.hlsUrl.orEmpty().takeIf { it != watchVO.play.preferredPlayUrl() }.orEmpty())
            // Uses the IM group from the join response, falling back to the room's group id; the
            // result may still be empty.
            val groupId = watchVO.imGroupId.orEmpty().ifBlank { roomAfterJoin.groupId.orEmpty() }
            LiveRoomActivity.setGroupId(activity, groupId)
            LiveRoomActivity.bindImGroup(activity, groupId)
            LiveRoomActivity.startPlayerSession(
                activity,
                watchVO.play.preferredPlayUrl(),
                heartbeatIntervalSeconds = watchVO.heartbeatIntervalSeconds,
            )
        }.onFailure { error ->
            if (error is CancellationException) throw error
            // Other join failures are handled with the status-refreshed room, not the one passed
            // in.
            LiveRoomActivity.handleJoinFailure(activity, latestRoom, error)
        }
    }
}
