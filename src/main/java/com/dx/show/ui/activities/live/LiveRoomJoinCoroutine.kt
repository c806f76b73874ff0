/*
 * Drives a viewer's entry into one room as a single suspending call. All of its state lives on
 * LiveRoomActivity, so session id, room id, group id and pending play URL are read and written
 * through that activity's accessors. invoke fetches the status and passes the result to
 * invokeWithStatus. That method takes one of three paths: resume a session the activity already
 * holds, release that session when the room cannot be joined, or request a new one with joinRoom
 * and start the player. Failed server calls go to the activity's message or failure handlers,
 * while cancellation is rethrown.
 */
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
            val statusResult = runCatching {
                LiveRepository.fetchLiveStatus(vo.id)
            }.getOrElse { error ->
                if (error is CancellationException) throw error
                CrashLogger.error("LiveRoomActivity", "query live status before audience join failed", error)
                activity.showStatusMessage(error.message ?: "获取直播状态失败")
                // runCatching and getOrElse are inline, so this returns from invoke itself, and
                // the finally block still clears the joining state.
                return
            }
            invokeWithStatus(vo, statusResult)
        } finally {
            // 无论成功、失败还是提前返回，都复位加入状态
            activity.setJoining(false)
            activity.finishAction(LiveRoomActivity.LoadingAction.JOIN)
        }
    }

    private suspend fun invokeWithStatus(
        vo: LiveRoomVO,
        statusResult: com.dx.show.app.data.model.entities.LiveStatusVO,
    ) {
        // Only liveStatus is taken from the status result, and every other room field comes from
        // the vo passed in.
        val latestRoom = vo.copy(liveStatus = statusResult.liveStatus)
        activity.applyRoom(latestRoom)

        // True when the activity reports no live session but still holds a non-blank session id
        // and room id. Only then is an earlier session reused or released.
        val localSessionActive = !activity.hasLiveSession() &&
            activity.currentSessionId().isNotBlank() &&
            activity.currentRoomId().isNotBlank()

        when (latestRoom.roomStatus) {
            LiveRoomStatus.CREATED,
            LiveRoomStatus.PREPARING,
            -> activity.showStatusMessage("直播尚未开始")

            LiveRoomStatus.INTERRUPTED -> activity.showStatusMessage(
                "直播暂时中断，正在等待主播重连…",
            )

            LiveRoomStatus.FINISHED -> activity.showFinishedRoom(latestRoom)
            LiveRoomStatus.BANNED -> activity.showUnavailable("直播暂不可用")

            LiveRoomStatus.LIVING -> Unit
        }
        // For example, INTERRUPTED with a local session resumes it, while INTERRUPTED without one
        // only shows the waiting message and stops.
        val canJoin = latestRoom.roomStatus == LiveRoomStatus.LIVING ||
            (latestRoom.roomStatus == LiveRoomStatus.INTERRUPTED && localSessionActive)
        if (!canJoin) {
            if (localSessionActive) {
                activity.setLoadingVisible(true)
                // The local session is given up: its player is released, and the leave request
                // runs in the background under the same session id.
                LivePlayerHolder.releaseSession(activity.currentSessionId())
                LiveRepository.leaveRoomInBackground(latestRoom.id, activity.currentSessionId())
            }
            return
        }
        if (localSessionActive) {
            activity.setLoadingVisible(true)
            activity.setSessionId(activity.currentSessionId())
            activity.setPlaybackPending(true)
            activity.setPendingPlayUrl(activity.pendingPlayUrl().takeIf { it != activity.currentRoomId() }.orEmpty())
            val currentGroupId = activity.currentGroupId()
            activity.bindImGroup(currentGroupId.ifBlank { latestRoom.groupId.orEmpty() })
            val playerPlayer = LivePlayerHolder.detachSession(activity.currentSessionId())
            activity.startRealtimeChannel(activity.currentRoomId(), activity.currentUserId(), playerPlayer)
            activity.bindChatUser(activity.currentUserId())
            activity.refreshRoomUi()
            return
        }

        runCatching {
            LiveRepository.joinRoom(latestRoom.id, LiveWatchScene.ROOM)
        }.onSuccess { watchVO ->
            if (activity.isLeaving() || activity.isFinishing) {
                LiveRepository.leaveRoomInBackground(latestRoom.id, watchVO.sessionId)
                return
            }
            // The new session is kept only while the activity is at least STARTED or its floating
            // window is showing; otherwise it is left at once.
            val floatingWindowContextVisible = activity.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED) ||
                (activity.getFloatingWindow()?.isShowing == true)
            if (!floatingWindowContextVisible) {
                LiveRepository.leaveRoomInBackground(latestRoom.id, watchVO.sessionId)
                return
            }
            activity.setSessionId(watchVO.sessionId)
            // The room from the join response replaces the refreshed room only when its id is
            // non-blank.
            activity.applyRoom(watchVO.room.takeIf { it.id.isNotBlank() } ?: latestRoom)
            val roomAfterJoin = activity.currentRoom() ?: latestRoom
            when (roomAfterJoin.roomStatus) {
                LiveRoomStatus.CREATED,
                LiveRoomStatus.PREPARING,
                -> activity.showStatusMessage("直播尚未开始")
                LiveRoomStatus.INTERRUPTED -> Unit
                LiveRoomStatus.LIVING -> Unit
                LiveRoomStatus.FINISHED -> activity.showFinishedRoom(roomAfterJoin)
                LiveRoomStatus.BANNED -> activity.showUnavailable("直播暂不可用")
            }
            if (!roomAfterJoin.roomStatus.canAudiencePlay) {
                // 房间状态不可播放：不拉流，但保留已设置的 sessionId。
                activity.markPlayDisabled(true)
                return
            }
            // 播放使用 preferredPlayUrl；与其相同的 HLS 地址不单独保存。
            activity.setPendingPlayUrl(watchVO.play.hlsUrl.orEmpty().takeIf { it != watchVO.play.preferredPlayUrl() }.orEmpty())
            // The IM group id from the join response wins, and a blank one falls back to the
            // room's group id, which may itself be empty.
            val groupId = watchVO.imGroupId.orEmpty().ifBlank { roomAfterJoin.groupId.orEmpty() }
            activity.setGroupId(groupId)
            activity.bindImGroup(groupId)
            activity.startPlayerSession(
                watchVO.play.preferredPlayUrl(),
                heartbeatIntervalSeconds = watchVO.heartbeatIntervalSeconds,
            )
        }.onFailure { error ->
            if (error is CancellationException) throw error
            activity.handleJoinFailure(latestRoom, error)
        }
    }
}
