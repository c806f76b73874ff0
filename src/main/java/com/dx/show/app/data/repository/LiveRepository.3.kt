package com.dx.show.app.data.repository

import com.dx.show.app.data.model.entities.ApiResponse
import com.dx.show.app.data.model.entities.LiveCreateRequest
import com.dx.show.app.data.model.entities.LiveJoinVO
import com.dx.show.app.data.model.entities.LivePrepareVO
import com.dx.show.app.data.model.entities.LiveRecentMessageVO
import com.dx.show.app.data.model.entities.LiveRoomVO
import com.dx.show.app.data.model.entities.LiveStatusVO
import com.dx.show.app.data.model.entities.LiveUrlVO
import com.dx.show.app.data.model.entities.LiveViewerAction
import com.dx.show.app.data.model.entities.LiveViewerHeartbeatVO
import com.dx.show.app.data.model.entities.LiveViewerPageVO
import com.dx.show.app.data.model.entities.LiveViewerPreviewResultVO
import com.dx.show.app.data.model.entities.LiveWatchScene
import com.dx.show.app.data.model.entities.parseApiResponse
import com.google.gson.reflect.TypeToken
import errors.ServiceException
import json.JsonCodec
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.network.LiveRoomEndpoints
import network.SuspendRunner
import rxhttp.wrapper.param.RxHttp

/**
 * 直播模块仓库。
 */
object LiveRepository {

    private const val RECENT_MESSAGE_SIZE = 20
    /**
     * A response passes only if its code is one of these and its success flag is also true.
     */
    private val SUCCESS_CODES = setOf(0, 200)
    private const val DEFAULT_PAGE_SIZE = 20
    private const val MAX_RECENT_MESSAGE_SIZE = 20
    /**
     * SupervisorJob keeps one failed background leave from cancelling the scope, so later launches
     * still run. The scope is never cancelled and lives as long as this object.
     */
    private val cleanupScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * 准备直播。
     */
    suspend fun prepareLive(roomId: String): LivePrepareVO =
        withContext(Dispatchers.IO) {
            PrepareLiveRoom(roomId).invoke()
        }

    /**
     * A null success counts as failure. A null code is reported as "-1", and a blank msg falls
     * back to errorMessage.
     */
    private fun checkSuccess(response: ApiResponse<*>, errorMessage: String) {
        val codeSuccess = response.code in SUCCESS_CODES
        if (!codeSuccess || response.success != true) {
            throw ServiceException(
                response.code?.toString() ?: "-1",
                response.msg?.takeIf { it.isNotBlank() } ?: errorMessage
            )
        }
    }

    /** 校验观众端会话必需参数。 */
    private fun validateViewerSession(roomId: String, sessionId: String) {
        // The room is checked first, so when both values are blank the room error is the one
        // reported.
        validateRoomId(roomId)
        require(sessionId.isNotBlank()) { "直播观看会话参数异常" }
    }

    /** 校验 roomId。 */
    private fun validateRoomId(roomId: String) {
        require(roomId.isNotBlank()) { "直播间参数异常" }
    }

    /** 按观看场景上报观众心跳。 */
    suspend fun reportViewerHeartbeat(
        roomId: String,
        sessionId: String,
        watchScene: LiveWatchScene
    ): LiveViewerHeartbeatVO =
        withContext(Dispatchers.IO) {
            ViewerSceneSwitch(roomId, sessionId, watchScene).doRequest()
        }

    /** 确认直播已开始播放。 */
    suspend fun confirmPlaybackStarted(roomId: String, sessionId: String): LiveViewerHeartbeatVO {
        return postViewerAction(roomId, sessionId, "viewer/started", "确认直播播放失败")
    }

    /** 创建直播间。 */
    suspend fun createRoom(title: String, description: String, coverUrl: String): LiveRoomVO =
        withContext(Dispatchers.IO) {
            // Title and description are trimmed before sending, but coverUrl is sent as given.
            val cleanTitle = title.trim()
            val cleanDescription = description.trim()
            val request = LiveCreateRequest(
                title = cleanTitle,
                coverUrl = coverUrl,
                description = cleanDescription
            )
            val errorMessage = "创建直播间失败"
            SuspendRunner.runWithVerification {
                val body = RxHttp.postJson(LiveRoomEndpoints.roomCreate().url())
                    .addAll(JsonCodec.sharedGson.toJsonTree(request).asJsonObject)
                    .executeString()
                // A named TypeToken subclass carries the LiveRoomVO type argument for generic
                // parsing.
                val type = LiveRoomTypeToken().type
                val response = parseApiResponse<LiveRoomVO>(body, errorMessage, type)
                checkSuccess(response, errorMessage)
                // A successful response with null data still fails, with code "-1".
                response.data ?: throw ServiceException("-1", "$errorMessage：响应数据为空")
            }
        }

    /** 解析无响应数据直播接口。 */
    private fun parseResponse(responseBody: String, errorMessage: String) {
        // The data is parsed as Any and then discarded. Only code and success decide the outcome.
        val type = object : TypeToken<Any>() {}.type
        val response = parseApiResponse<Any>(responseBody, errorMessage, type)
        checkSuccess(response, errorMessage)
    }

    /** 结束直播间。 */
    suspend fun finishLive(roomId: String, reason: String = "主播主动结束") =
        withContext(Dispatchers.IO) {
            // A blank roomId throws IllegalArgumentException here, before any request is made,
            // rather than a ServiceException.
            validateRoomId(roomId)
            val body = RxHttp.postJson(LiveRoomEndpoints.rooms().path(roomId, "finish"))
                .add("reason", reason)
                .executeString()
            parseResponse(body, "结束直播失败")
        }

    /** 获取当前用户已屏蔽的观众列表（分页）。 */
    suspend fun fetchViewerPage(page: Int): LiveViewerPageVO =
        withContext(Dispatchers.IO) {
            // The page number is sent as "current", and the page size is always DEFAULT_PAGE_SIZE.
            val body = RxHttp.get(LiveRoomEndpoints.blockedViewers().url())
                .add("current", page)
                .add("size", DEFAULT_PAGE_SIZE)
                .executeString()
            val errorMessage = "获取已屏蔽用户失败"
            val type = object : TypeToken<LiveViewerPageVO>() {}.type
            val response = parseApiResponse<LiveViewerPageVO>(body, errorMessage, type)
            checkSuccess(response, errorMessage)
            response.data ?: throw ServiceException("-1", "$errorMessage：响应数据为空")
        }

    /** 获取我的直播间。 */
    suspend fun fetchMyRoom(): LiveRoomVO =
        withContext(Dispatchers.IO) {
            CurrentRoomFetch().invoke()
        }

    /** 获取直播间拉流地址。 */
    suspend fun fetchStreamUrl(roomId: String): LiveUrlVO =
        withContext(Dispatchers.IO) {
            PlayUrlFetch(roomId).invoke()
        }

    /** 获取房间最近消息。 */
    suspend fun fetchRecentMessages(roomId: String, size: Int = RECENT_MESSAGE_SIZE): List<LiveRecentMessageVO> =
        withContext(Dispatchers.IO) {
            RecentMessagesFetch(roomId, size).invoke()
        }

    /** 获取直播间信息。 */
    suspend fun fetchRoomInfo(roomId: String): LiveRoomVO =
        withContext(Dispatchers.IO) {
            RoomDetailFetch(roomId).invoke()
        }

    /** 获取列表页的直播间数据。 */
    suspend fun fetchRoomList(page: Int, pageSize: Int = DEFAULT_PAGE_SIZE): List<LiveRoomVO> =
        withContext(Dispatchers.IO) {
            RoomListFetch(page, pageSize).invoke()
        }

    /** 获取直播间状态。 */
    suspend fun fetchLiveStatus(roomId: String): LiveStatusVO =
        withContext(Dispatchers.IO) {
            RoomStatusFetch(roomId).invoke()
        }

    /** 获取直播间预览数据。 */
    suspend fun fetchPreview(roomId: String): LiveViewerPreviewResultVO =
        withContext(Dispatchers.IO) {
            ViewerPreviewFetch(roomId).invoke()
        }

    /** 分页获取直播间观众。 */
    suspend fun fetchRoomViewers(roomId: String, page: Int): LiveViewerPageVO =
        withContext(Dispatchers.IO) {
            FetchViewersPage(roomId, page).invoke()
        }

    /** 发送观众心跳。 */
    suspend fun sendViewerHeartbeat(roomId: String, sessionId: String): LiveViewerHeartbeatVO =
        withContext(Dispatchers.IO) {
            SendHeartbeat(roomId, sessionId).invoke()
        }

    /** 观众加入直播间。 */
    suspend fun joinRoom(roomId: String, watchScene: LiveWatchScene): LiveJoinVO =
        withContext(Dispatchers.IO) {
            JoinLiveRoom(roomId, watchScene).invoke()
        }

    /** 主动离开直播间。 */
    suspend fun leaveRoom(roomId: String, sessionId: String): LiveViewerHeartbeatVO {
        return postViewerAction(roomId, sessionId, "leave", "离开直播间失败")
    }

    /** 在后台离开直播间，不阻塞调用方。 */
    fun leaveRoomInBackground(roomId: String, sessionId: String) {
        // Blank ids are dropped silently, so the validation in leaveRoom never throws inside the
        // background coroutine.
        if (roomId.isBlank() || sessionId.isBlank()) return
        // The caller does not wait for this, and the result and any failure are not returned to
        // it.
        cleanupScope.launch {
            leaveRoom(roomId, sessionId)
        }
    }

    /** 对观众执行管理操作。 */
    suspend fun updateViewerAction(roomId: String, viewerUserId: String, action: LiveViewerAction) {
        withContext(Dispatchers.IO) {
            ManageViewerAction(roomId, action, viewerUserId).run()
        }
    }

    /**
     * This is shared by the playback confirmation and leave calls. The path is relative and is
     * passed down with the session.
     */
    private suspend fun postViewerAction(
        roomId: String,
        sessionId: String,
        path: String,
        errorMessage: String
    ): LiveViewerHeartbeatVO = withContext(Dispatchers.IO) {
        PostViewerSession(roomId, sessionId, path, errorMessage).invoke()
    }
}
