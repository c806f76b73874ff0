package com.dx.show.app.data.repository

import com.dx.show.app.data.model.entities.ApiResponse
import com.dx.show.app.data.model.entities.LiveJoinVO
import com.dx.show.app.data.model.entities.LivePrepareVO
import com.dx.show.app.data.model.entities.LiveViewerAction
import com.dx.show.app.data.model.entities.LiveViewerHeartbeatVO
import com.dx.show.app.data.model.entities.LiveViewerPageVO
import com.dx.show.app.data.model.entities.LiveViewerSessionRequest
import com.dx.show.app.data.model.entities.LiveWatchScene
import com.dx.show.app.data.model.entities.parseApiResponse
import com.google.gson.reflect.TypeToken
import app.error.AppException
import java.util.concurrent.CancellationException
import json.JsonCodec
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.network.LiveRoomEndpoints
import rxhttp.wrapper.param.RxHttp

object LiveRepository {
    suspend fun prepareLive(roomId: String): LivePrepareVO {
        return withContext(Dispatchers.IO) {
            val request: suspend () -> LivePrepareVO = {
                val response = RxHttp.postJson(
                    LiveRoomEndpoints.prepare.room(roomId, "prepare")
                ).executeString()
                requireRepositoryPayload(
                    response.parseApiResponse<LivePrepareVO>(
                        "预开播失败",
                        object : TypeToken<LivePrepareVO>() {}.type
                    ),
                    "预开播失败"
                )
            }
            request()
        }
    }

    suspend fun joinRoom(
        roomId: String,
        watchScene: LiveWatchScene
    ): LiveJoinVO {
        return withContext(Dispatchers.IO) {
            // A blank room id fails here, before any request is sent.
            validateRoomId(roomId)
            val response = RxHttp.postJson(LiveRoomEndpoints.join.room(roomId, "join"))
                .add("watchScene", watchScene.value)
                .executeString()
            requireRepositoryPayload(
                response.parseApiResponse<LiveJoinVO>(
                    "进入直播间失败",
                    object : TypeToken<LiveJoinVO>() {}.type
                ),
                "进入直播间失败"
            )
        }
    }

    suspend fun sendViewerHeartbeat(
        roomId: String,
        sessionId: String
    ): LiveViewerHeartbeatVO {
        return withContext(Dispatchers.IO) {
            validateSession(roomId, sessionId)
            val body = LiveViewerSessionRequest(sessionId)
            // The request object is turned into a JSON tree, and its fields are merged into the
            // post body.
            val response = RxHttp.postJson(LiveRoomEndpoints.viewerHeartbeat.room(roomId, "viewer/heartbeat"))
                .addAll(JsonCodec.sharedGson.toJsonTree(body).asJsonObject)
                .executeString()
            requireRepositoryPayload(
                response.parseApiResponse<LiveViewerHeartbeatVO>(
                    "直播观看心跳失败",
                    object : TypeToken<LiveViewerHeartbeatVO>() {}.type
                ),
                "直播观看心跳失败"
            )
        }
    }

    suspend fun leaveRoom(
        roomId: String,
        sessionId: String
    ) {
        // The heartbeat payload returned here is dropped. Only a thrown failure reaches the
        // caller.
        postViewerSession(
            roomId = roomId,
            sessionId = sessionId,
            path = "viewer/leave",
            errorMessage = "离开直播间失败"
        )
    }

    // Any failure other than cancellation is ignored.
    suspend fun leaveRoomQuietly(roomId: String, sessionId: String) {
        withContext(Dispatchers.IO) {
            runCatching { leaveRoom(roomId = roomId, sessionId = sessionId) }
                .getOrElse { error ->
                    if (error is CancellationException) {
                        throw error
                    }
                }
        }
    }

    suspend fun fetchViewers(
        roomId: String,
        page: Int
    ): LiveViewerPageVO {
        return withContext(Dispatchers.IO) {
            validateRoomId(roomId)
            val response = RxHttp.get(LiveRoomEndpoints.viewerList.room(roomId, "viewers"))
                .add("current", page)
                .add("size", 20)
                .executeString()
            requireRepositoryPayload(
                body = response.parseApiResponse<LiveViewerPageVO>(
                    "获取在线观众失败",
                    object : TypeToken<LiveViewerPageVO>() {}.type
                ),
                errorMessage = "获取在线观众失败"
            )
        }
    }

    suspend fun manageViewer(roomId: String, action: LiveViewerAction, viewerUserId: String) {
        withContext(Dispatchers.IO) {
            validateRoomId(roomId)
            val response = RxHttp.postJson(
                LiveRoomEndpoints.viewerManage.room(roomId, action.path)
            ).add("viewerUserId", viewerUserId)
                .executeString()
            val success = requireRepositoryPayload(
                response.parseApiResponse<Boolean>(
                    "观众管理操作失败",
                    object : TypeToken<Boolean>() {}.type
                ),
                "观众管理操作失败"
            )
            // The server can answer with a success code but data false. That case is also turned
            // into an error.
            if (!success) {
                throw AppException("-1", "观众管理操作失败")
            }
        }
    }

    private suspend fun postViewerSession(
        roomId: String,
        sessionId: String,
        path: String,
        errorMessage: String
    ): LiveViewerHeartbeatVO {
        return withContext(Dispatchers.IO) {
            validateSession(roomId, sessionId)
            val body = LiveViewerSessionRequest(sessionId)
            val response = RxHttp.postJson(LiveRoomEndpoints.viewerSession.room(roomId, path))
                .addAll(JsonCodec.sharedGson.toJsonTree(body).asJsonObject)
                .executeString()
            requireRepositoryPayload(
                response.parseApiResponse<LiveViewerHeartbeatVO>(
                    errorMessage,
                    object : TypeToken<LiveViewerHeartbeatVO>() {}.type
                ),
                errorMessage
            )
        }
    }

    private fun <T> requireRepositoryPayload(
        body: ApiResponse<T>,
        errorMessage: String
    ): T {
        // A response counts as successful when any one of the three markers matches, so code 200
        // alone is enough even if status holds neither success value.
        val success = body.code == 200 || body.status == ApiPayload.SUCCESS_STATUS_ZERO || body.status == ApiPayload.SUCCESS_STATUS_ONE
        // A failed business status overrides the success markers above and still throws.
        if (!success || body.businessStatus == ApiPayload.BUSINESS_STATUS_FAILED) {
            // Uses message, then msg, then the caller's fallback text, skipping any that are
            // blank.
            val message = body.message.ifBlank { body.msg }.ifBlank { errorMessage }
            throw AppException(body.code.toString(), message)
        }
        // Null data is treated as an error even on success, so callers never get null back. The
        // "-1" code marks this as a local failure rather than one from the server.
        return body.data ?: throw AppException("-1", "$errorMessage：响应数据为空")
    }

    private fun validateRoomId(roomId: String) {
        platformRequire(roomId.isNotBlank()) { "直播间不能为空" }
    }

    private fun validateSession(roomId: String, sessionId: String) {
        // The room id is checked first, so a blank room id is reported before a blank session id.
        validateRoomId(roomId)
        platformRequire(sessionId.isNotBlank()) { "观看会话不能为空" }
    }
}
