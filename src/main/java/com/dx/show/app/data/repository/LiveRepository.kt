/*
 * Wraps the live-room HTTP endpoints as suspend calls. Each public method switches to
 * Dispatchers.IO, checks its arguments, sends a blocking RxHttp request, parses the returned JSON
 * string into an ApiResponse, and then either returns the payload or throws AppException. Two
 * success checks coexist. checkSuccess, used by the read calls, createRoom and finishLive, needs
 * code 0 or 200 and a true success flag. requireRepositoryPayload, used by the session and
 * viewer-management calls, accepts code 200 or a true flag, unless the flag is explicitly false.
 * The heartbeat, scene, started and leave calls all send a non-blank sessionId in a JSON body, and
 * cleanupScope lets a leave finish after its caller has returned.
 */
package com.dx.show.app.data.repository

import app.error.AppException
import app.network.LiveRoomEndpoints
import com.dx.show.app.data.model.entities.LiveRecentMessageVO
import com.dx.show.app.data.model.entities.LiveRoomPageVO
import com.dx.show.app.data.model.entities.LiveRoomVO
import com.dx.show.app.data.model.entities.LiveStatusVO
import com.dx.show.app.data.model.entities.LiveUrlVO
import com.dx.show.app.data.model.entities.LiveViewerPreviewResultVO
import com.dx.show.app.data.model.entities.LiveViewerPageVO
import com.dx.show.app.data.model.entities.parseApiResponse
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import rxhttp.wrapper.param.RxHttp
import com.dx.show.app.data.model.entities.ApiResponse
import com.dx.show.app.data.model.entities.LiveJoinVO
import com.dx.show.app.data.model.entities.LivePrepareVO
import com.dx.show.app.data.model.entities.LiveViewerAction
import com.dx.show.app.data.model.entities.LiveViewerHeartbeatVO
import com.dx.show.app.data.model.entities.LiveViewerSessionRequest
import com.dx.show.app.data.model.entities.LiveWatchScene
import com.dx.show.app.data.model.entities.LiveViewerSceneRequest
import java.util.concurrent.CancellationException
import app.logging.GsonUtils as JsonCodec
import com.dx.show.app.data.model.entities.LiveCreateRequest
import app.error.AppException as ServiceException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import app.network.SessionHolder as SuspendRunner

/**
 * 直播仓库。
 */
object LiveRepository {

    /**
     * 获取主播当前直播间，直播间号为空时返回 null。
     */
    suspend fun fetchMyRoom(): LiveRoomVO? = withContext(Dispatchers.IO) {
        // The anchor's current room is found from the endpoint alone, so no room id is validated
        // or sent. The raw body string goes to parseApiResponse with a nullable type.
        val json = RxHttp.get(LiveRoomEndpoints.anchorCurrent.url).executeString()
        val response = parseApiResponse<LiveRoomVO>(
            json,
            "获取主播当前直播间失败",
            object : TypeToken<LiveRoomVO?>() {}.type
        )
        // Throws unless code is 0 or 200 and success is exactly true. For example, code 200 with
        // no success flag still throws, and the message is the server msg when it is not blank.
        checkSuccess(response, "获取主播当前直播间失败")
        // A payload with a blank id counts as no room, so callers get null both when the payload
        // is missing and when its id is empty, with no exception.
        response.data?.takeIf { it.id.isNotBlank() }
    }

    /**
     * 获取直播播放地址。
     *
     * @param roomId 直播间号
     * @return 播放地址
     * @throws AppException 数据为空时抛出
     */
    suspend fun fetchPlayUrl(roomId: String): LiveUrlVO = withContext(Dispatchers.IO) {
        // Only digit characters are allowed. An empty string also passes, because all() is true
        // when there are no characters to check.
        validateNumericRoomId(roomId)
        // buildFullUrl places the room id in the path and appends the play-url suffix.
        val json = RxHttp.get(LiveRoomEndpoints.roomFormA.buildFullUrl(roomId, "play-url")).executeString()
        val response = parseApiResponse<LiveUrlVO>(
            json,
            "获取播放地址失败",
            object : TypeToken<LiveUrlVO?>() {}.type
        )
        checkSuccess(response, "获取播放地址失败")
        // A successful envelope that carries no data still counts as an error here. It is reported
        // with code -1 and the fallback text plus a suffix.
        response.data ?: throw AppException("-1", "获取播放地址失败：响应数据为空")
    }

    /**
     * 获取直播历史消息。
     *
     * @param roomId 直播间号
     * @param size 条数，限制在 1 到 20 之间
     * @return 历史消息
     * @throws AppException 数据为空时抛出
     */
    suspend fun fetchRecentMessages(roomId: String, size: Int = RECENT_MESSAGE_SIZE): List<LiveRecentMessageVO> =
        withContext(Dispatchers.IO) {
            validateNumericRoomId(roomId)
            // The size is clamped before it is sent: 50 becomes 20, 0 or -3 become 1, and 8 stays
            // 8.
            val json = RxHttp.get(LiveRoomEndpoints.roomFormB.buildFullUrl(roomId, "messages"))
                .add("size", size.coerceIn(1, 20))
                .executeString()
            // The list token is non-nullable, unlike the nullable tokens used for single objects.
            val response = parseApiResponse<List<LiveRecentMessageVO>>(
                json,
                "获取直播历史消息失败",
                object : TypeToken<List<LiveRecentMessageVO>>() {}.type
            )
            checkSuccess(response, "获取直播历史消息失败")
            response.data ?: throw AppException("-1", "获取直播历史消息失败：响应数据为空")
        }

    /**
     * 按直播间号获取直播间资料。
     *
     * @param roomId 直播间号
     * @return 直播间详情
     * @throws AppException 数据为空时抛出
     */
    suspend fun fetchRoomInfo(roomId: String): LiveRoomVO = withContext(Dispatchers.IO) {
        validateNumericRoomId(roomId)
        val json = RxHttp.get(LiveRoomEndpoints.roomFormC.buildFullUrl(roomId)).executeString()
        val response = parseApiResponse<LiveRoomVO>(
            json,
            "获取直播间详情失败",
            object : TypeToken<LiveRoomVO?>() {}.type
        )
        checkSuccess(response, "获取直播间详情失败")
        response.data ?: throw AppException("-1", "获取直播间详情失败：响应数据为空")
    }

    /**
     * 分页获取直播列表。
     *
     * @param page 页码
     * @param pageSize 每页条数
     * @return 当前页直播间
     * @throws AppException 数据为空时抛出
     */
    suspend fun fetchRoomList(page: Int, pageSize: Int = DEFAULT_PAGE_SIZE): List<LiveRoomVO> = withContext(Dispatchers.IO) {
        // page and pageSize are sent as current and size with no range check. pageSize defaults to
        // DEFAULT_PAGE_SIZE, which is 20.
        val json = RxHttp.get(LiveRoomEndpoints.roomPage.url)
            .add("current", page)
            .add("size", pageSize)
            .executeString()
        val response = parseApiResponse<LiveRoomPageVO>(
            json,
            "获取直播列表失败",
            object : TypeToken<LiveRoomPageVO?>() {}.type
        )
        checkSuccess(response, "获取直播列表失败")
        val data = response.data ?: throw AppException("-1", "获取直播列表失败：响应数据为空")
        // Only the records list of the page wrapper is returned; any other fields of the wrapper
        // are dropped.
        data.records
    }

    /**
     * 获取直播状态。
     *
     * @param roomId 直播间号
     * @return 直播状态
     * @throws AppException 数据为空时抛出
     */
    suspend fun fetchRoomStatus(roomId: String): LiveStatusVO = withContext(Dispatchers.IO) {
        validateNumericRoomId(roomId)
        val json = RxHttp.get(LiveRoomEndpoints.roomFormD.buildFullUrl(roomId, "status")).executeString()
        // The status endpoint returns a bare integer, so the payload is parsed as Int and not as
        // LiveStatusVO.
        val response = parseApiResponse<Int>(
            json,
            "获取直播状态失败",
            object : TypeToken<Int?>() {}.type
        )
        checkSuccess(response, "获取直播状态失败")
        val status = response.data ?: throw AppException("-1", "获取直播状态失败：响应数据为空")
        // The VO is built locally from the caller's roomId and the returned integer. For example,
        // roomId "1024" and data 1 give LiveStatusVO(roomId = "1024", liveStatus = 1).
        LiveStatusVO(roomId = roomId, liveStatus = status)
    }

    /**
     * 获取观众区头像和观看人数。
     *
     * @param roomId 直播间号
     * @return 观众预览
     * @throws AppException 数据为空时抛出
     */
    suspend fun fetchPreview(roomId: String): LiveViewerPreviewResultVO = withContext(Dispatchers.IO) {
        validateNumericRoomId(roomId)
        val json = RxHttp.get(
            LiveRoomEndpoints.roomFormE.buildFullUrl(roomId, "viewer-previews")
        ).executeString()
        val response = parseApiResponse<LiveViewerPreviewResultVO>(
            json,
            "获取直播人数和观众头像失败",
            object : TypeToken<LiveViewerPreviewResultVO?>() {}.type
        )
        checkSuccess(response, "获取直播人数和观众头像失败")
        response.data ?: throw AppException("-1", "获取直播人数和观众头像失败：响应数据为空")
    }

    /**
     * 分页请求观众头像详情。
     *
     * @param roomId 直播间号
     * @param pageIndex 页码，从 1 开始
     * @return 当前页观众详情
     * @throws IllegalArgumentException 页码非法时抛出
     * @throws AppException 数据为空时抛出
     */
    suspend fun fetchViewerPage(roomId: String, pageIndex: Int): LiveViewerPageVO = withContext(Dispatchers.IO) {
        validateNumericRoomId(roomId)
        // Page numbers start at 1. A value of 0 or less throws IllegalArgumentException before any
        // request is sent.
        require(pageIndex > 0) { "页码必须大于 0" }
        // The path suffix and the query parameter name come from constants on LiveRoomEndpoints
        // rather than from literals.
        val json = RxHttp.get(
            LiveRoomEndpoints.roomFormF
                .buildFullUrl(roomId, LiveRoomEndpoints.VIEWER_PAGE_SUFFIX)
        )
            .add(LiveRoomEndpoints.PARAM_PAGE_INDEX, pageIndex)
            .executeString()
        val response = parseApiResponse<LiveViewerPageVO>(
            json,
            "获取直播观众列表失败",
            object : TypeToken<LiveViewerPageVO?>() {}.type
        )
        checkSuccess(response, "获取直播观众列表失败")
        response.data ?: throw AppException("-1", "获取直播观众列表失败：响应数据为空")
    }

    /**
     * Used by the fetch methods that put the room id into a GET path. The session and management
     * calls use validateRoomId instead, which only rejects blank ids.
     */
    private fun validateNumericRoomId(roomId: String) {
        require(roomId.all { it.isDigit() }) {
            "直播间号必须是数字"
        }
    }

    suspend fun prepareLive(roomId: String): LivePrepareVO {
        return withContext(Dispatchers.IO) {
            // The request is built as a suspend lambda and called at once inside the IO context,
            // so it runs like inline code. roomId is not validated on this path.
            val request: suspend () -> LivePrepareVO = {
                val response = RxHttp.postJson(
                    LiveRoomEndpoints.roomJsonA.buildFullUrl(roomId, "prepare")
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
            validateRoomId(roomId)
            // postJson puts watchScene.value into the JSON body of the POST, not into the query
            // string.
            val response = RxHttp.postJson(LiveRoomEndpoints.roomJsonB.buildFullUrl(roomId, "join"))
                .add("watchScene", watchScene.value)
                .executeString()
            // Unlike checkSuccess, this accepts code 200 even when success is null. It returns the
            // non-null LiveJoinVO payload.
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
            // Gson turns the request object into a JsonObject, and addAll copies its fields into
            // the POST body.
            val body = LiveViewerSessionRequest(sessionId)
            val response = RxHttp.postJson(LiveRoomEndpoints.roomJsonC.buildFullUrl(roomId, "viewer/heartbeat"))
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
        // Delegates to postViewerSession with the leave path. The parsed payload is discarded, so
        // failure shows only as a thrown exception.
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
            // runCatching would also catch cancellation, so getOrElse rethrows it to keep the
            // surrounding coroutine cancellable. Every other error ends as Unit.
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
            // The page size is fixed at 20 here, and page is sent without a check.
            val response = RxHttp.get(LiveRoomEndpoints.roomFormG.buildFullUrl(roomId, "viewers"))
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
            // The action's path picks the endpoint, so one method serves every LiveViewerAction.
            // The target user id goes into the JSON body.
            val response = RxHttp.postJson(
                LiveRoomEndpoints.roomJsonD.buildFullUrl(roomId, action.path)
            ).add("viewerUserId", viewerUserId)
                .executeString()
            val success = requireRepositoryPayload(
                response.parseApiResponse<Boolean>(
                    "观众管理操作失败",
                    object : TypeToken<Boolean>() {}.type
                ),
                "观众管理操作失败"
            )
            // A successful envelope whose Boolean payload is false is still treated as a failed
            // action.
            if (!success) {
                throw AppException("-1", "观众管理操作失败")
            }
        }
    }

    /**
     * Shared by leaveRoom and postViewerAction, which differ only in path and error text. The
     * response is parsed in the heartbeat shape.
     */
    private suspend fun postViewerSession(
        roomId: String,
        sessionId: String,
        path: String,
        errorMessage: String
    ): LiveViewerHeartbeatVO {
        return withContext(Dispatchers.IO) {
            validateSession(roomId, sessionId)
            val body = LiveViewerSessionRequest(sessionId)
            val response = RxHttp.postJson(LiveRoomEndpoints.roomJsonE.buildFullUrl(roomId, path))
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

    /**
     * Returns the payload or throws. For example, code 200 with success null passes, code 500 with
     * success true passes, and code 200 with success false throws with code "200".
     */
    private fun <T> requireRepositoryPayload(
        body: ApiResponse<T>,
        errorMessage: String
    ): T {
        // A response counts as successful when code is 200 or the success flag is true.
        val success = body.code == 200 || body.success == true
        // An explicit false success flag overrides code 200 and still throws.
        if (!success || body.success == false) {
            // Uses msg (or message), then the caller's fallback text, skipping a blank one.
            val message = body.msg.orEmpty().ifBlank { errorMessage }
            throw AppException(body.code.toString(), message)
        }
        // A null payload after a passing check throws with code -1 and the caller's message plus a
        // suffix.
        return body.data ?: throw AppException("-1", "$errorMessage：响应数据为空")
    }

    /**
     * Requires a non-blank room id and a non-blank session id, and throws IllegalArgumentException
     * otherwise.
     */
    private fun validateSession(roomId: String, sessionId: String) {
        validateRoomId(roomId)
        require(sessionId.isNotBlank()) { "观看会话不能为空" }
    }

    // 直播模块仓库。
    private const val RECENT_MESSAGE_SIZE = 20
    /**
     * Both 0 and 200 count as success codes only in checkSuccess; requireRepositoryPayload tests
     * for 200 alone.
     */
    private val SUCCESS_CODES = setOf(0, 200)
    private const val DEFAULT_PAGE_SIZE = 20
    private const val MAX_RECENT_MESSAGE_SIZE = 20
    /**
     * The SupervisorJob keeps one failing background leave from cancelling the scope or the other
     * launches. The scope is never cancelled, so its coroutines outlive their callers.
     */
    private val cleanupScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Both conditions must hold. For example, code 0 with success true passes, while code 200 with
     * success null or false throws. A null code becomes "-1" in the exception.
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
        validateRoomId(roomId)
        require(sessionId.isNotBlank()) { "直播观看会话参数异常" }
    }

    /** 校验 roomId。 */
    private fun validateRoomId(roomId: String) {
        // Only blank ids are rejected here, with no digit check, so "abc" passes this but would
        // fail validateNumericRoomId.
        require(roomId.isNotBlank()) { "直播间参数异常" }
    }

    /** 按观看场景上报观众心跳。 */
    suspend fun reportViewerHeartbeat(
        roomId: String,
        sessionId: String,
        watchScene: LiveWatchScene
    ): LiveViewerHeartbeatVO =
        withContext(Dispatchers.IO) {
            // Uses the same validation and body handling as sendViewerHeartbeat, but the body is
            // LiveViewerSceneRequest, which also carries the watch scene value.
            validateSession(roomId, sessionId)
            val body = LiveViewerSceneRequest(sessionId, watchScene.value)
            val response = RxHttp.postJson(LiveRoomEndpoints.roomJsonG.buildFullUrl(roomId, "viewer/scene"))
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

    /** 确认直播已开始播放。 */
    suspend fun confirmPlaybackStarted(roomId: String, sessionId: String): LiveViewerHeartbeatVO {
        // Posts to the started path through postViewerAction, and the reply is parsed in the
        // heartbeat shape.
        return postViewerAction(roomId, sessionId, "viewer/started", "确认直播播放失败")
    }

    /** 创建直播间。 */
    suspend fun createRoom(title: String, description: String, coverUrl: String): LiveRoomVO =
        withContext(Dispatchers.IO) {
            // The title and description are trimmed before sending, while coverUrl is passed as
            // given.
            val cleanTitle = title.trim()
            val cleanDescription = description.trim()
            val request = LiveCreateRequest(
                title = cleanTitle,
                coverUrl = coverUrl,
                description = cleanDescription
            )
            val errorMessage = "创建直播间失败"
            // The post, parse and check all run inside SuspendRunner.runWithVerification, and the
            // block's payload becomes the method's result.
            SuspendRunner.runWithVerification {
                val body = RxHttp.postJson(LiveRoomEndpoints.roomCreate.url)
                    .addAll(JsonCodec.sharedGson.toJsonTree(request).asJsonObject)
                    .executeString()
                val type = LiveRoomTypeToken().type
                val response = parseApiResponse<LiveRoomVO>(body, errorMessage, type)
                checkSuccess(response, errorMessage)
                response.data ?: throw ServiceException("-1", "$errorMessage：响应数据为空")
            }
        }

    /** 解析无响应数据直播接口。 */
    private fun parseResponse(responseBody: String, errorMessage: String) {
        // The payload type is Any and the parsed result is thrown away, so only the envelope's
        // code and success flag matter.
        val type = object : TypeToken<Any>() {}.type
        val response = parseApiResponse<Any>(responseBody, errorMessage, type)
        checkSuccess(response, errorMessage)
    }

    /** 结束直播间。 */
    suspend fun finishLive(roomId: String, reason: String = "主播主动结束") =
        withContext(Dispatchers.IO) {
            validateRoomId(roomId)
            // The reason goes into the JSON body and defaults to the text for an anchor ending the
            // live.
            val body = RxHttp.postJson(LiveRoomEndpoints.roomJsonF.buildFullUrl(roomId, "finish"))
                .add("reason", reason)
                .executeString()
            // parseResponse returns nothing, so finishLive returns Unit and failure shows only as
            // an exception.
            parseResponse(body, "结束直播失败")
        }

    /** 获取当前用户已屏蔽的观众列表（分页）。 */
    suspend fun fetchViewerPage(page: Int): LiveViewerPageVO =
        withContext(Dispatchers.IO) {
            // This overloads fetchViewerPage(roomId, pageIndex) by parameter count. It takes no
            // room and pages the blocked list using DEFAULT_PAGE_SIZE.
            val body = RxHttp.get(LiveRoomEndpoints.blockedViewers.url)
                .add("current", page)
                .add("size", DEFAULT_PAGE_SIZE)
                .executeString()
            val errorMessage = "获取已屏蔽用户失败"
            val type = object : TypeToken<LiveViewerPageVO>() {}.type
            val response = parseApiResponse<LiveViewerPageVO>(body, errorMessage, type)
            checkSuccess(response, errorMessage)
            response.data ?: throw ServiceException("-1", "$errorMessage：响应数据为空")
        }

    /** 获取直播间拉流地址。 */
    suspend fun fetchStreamUrl(roomId: String): LiveUrlVO =
        withContext(Dispatchers.IO) {
            // The nested withContext uses the same dispatcher, so this acts exactly like
            // fetchPlayUrl, digit check included.
            fetchPlayUrl(roomId)
        }

    /** 获取直播间状态。 */
    suspend fun fetchLiveStatus(roomId: String): LiveStatusVO =
        withContext(Dispatchers.IO) {
            // Behaves exactly like fetchRoomStatus, which also builds the status object locally
            // from the returned integer.
            fetchRoomStatus(roomId)
        }

    /** 分页获取直播间观众。 */
    suspend fun fetchRoomViewers(roomId: String, page: Int): LiveViewerPageVO =
        withContext(Dispatchers.IO) {
            // Behaves like fetchViewers, so the page size stays fixed at 20 and the room id needs
            // only to be non-blank.
            fetchViewers(roomId, page)
        }

    /** 在后台离开直播间，不阻塞调用方。 */
    fun leaveRoomInBackground(roomId: String, sessionId: String) {
        // Blank ids return quietly here. Otherwise validateSession would throw inside the launched
        // coroutine, where the caller never sees it.
        if (roomId.isBlank() || sessionId.isBlank()) return
        // launch returns at once and the leave runs on cleanupScope, so its result never reaches
        // the caller.
        cleanupScope.launch {
            leaveRoomQuietly(roomId, sessionId)
        }
    }

    /** 对观众执行管理操作。 */
    suspend fun updateViewerAction(roomId: String, viewerUserId: String, action: LiveViewerAction) {
        withContext(Dispatchers.IO) {
            // Reorders the arguments to match manageViewer, where the action comes before
            // viewerUserId.
            manageViewer(roomId, action, viewerUserId)
        }
    }

    private suspend fun postViewerAction(
        roomId: String,
        sessionId: String,
        path: String,
        errorMessage: String
    ): LiveViewerHeartbeatVO = withContext(Dispatchers.IO) {
        // Adds another IO switch around postViewerSession, which already switches to
        // Dispatchers.IO itself.
        postViewerSession(roomId, sessionId, path, errorMessage)
    }
}
