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

/**
 * 直播仓库。
 */
object LiveRepository {

    /**
     * 获取主播当前直播间，直播间号为空时返回 null。
     */
    suspend fun fetchMyRoom(): LiveRoomVO? = withContext(Dispatchers.IO) {
        // executeString() blocks the calling thread, which is why every fetch runs inside
        // withContext(Dispatchers.IO).
        val json = RxHttp.get(LiveRoomEndpoints.instance.currentRoom().url()).executeString()
        val response = parseApiResponse<LiveRoomVO>(
            json,
            "获取主播当前直播间失败",
            object : TypeToken<LiveRoomVO?>() {}.type
        )
        // The success check runs before data is read, so a failed response never reaches the
        // blank-id filter.
        checkSuccess(response, "获取主播当前直播间失败")
        // A response whose room id is blank counts as having no current room and yields null, not
        // an exception, unlike the other fetches.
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
        // Validation runs first so a malformed id fails locally rather than being built into the
        // request path.
        validateRoomId(roomId)
        val json = RxHttp.get(LiveRoomEndpoints.instance.playUrl().path(roomId, "play-url")).executeString()
        val response = parseApiResponse<LiveUrlVO>(
            json,
            "获取播放地址失败",
            object : TypeToken<LiveUrlVO?>() {}.type
        )
        checkSuccess(response, "获取播放地址失败")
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
    suspend fun fetchRecentMessages(roomId: String, size: Int): List<LiveRecentMessageVO> =
        withContext(Dispatchers.IO) {
            validateRoomId(roomId)
            val json = RxHttp.get(LiveRoomEndpoints.instance.messages().path(roomId, "messages"))
                .add("size", size.coerceIn(1, 20))
                .executeString()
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
        validateRoomId(roomId)
        val json = RxHttp.get(LiveRoomEndpoints.instance.room().path(roomId)).executeString()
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
    suspend fun fetchRoomList(page: Int, pageSize: Int): List<LiveRoomVO> = withContext(Dispatchers.IO) {
        val json = RxHttp.get(LiveRoomEndpoints.instance.roomList().url())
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
        // Only the records of the page are returned, so any paging fields in LiveRoomPageVO are
        // dropped here.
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
        validateRoomId(roomId)
        val json = RxHttp.get(LiveRoomEndpoints.instance.status().path(roomId, "status")).executeString()
        val response = parseApiResponse<Int>(
            json,
            "获取直播状态失败",
            object : TypeToken<Int?>() {}.type
        )
        checkSuccess(response, "获取直播状态失败")
        val status = response.data ?: throw AppException("-1", "获取直播状态失败：响应数据为空")
        // The endpoint returns only a bare integer status, so the roomId passed in is used for the
        // result rather than one from the response.
        LiveStatusVO(roomId = roomId, status = status)
    }

    /**
     * 获取观众区头像和观看人数。
     *
     * @param roomId 直播间号
     * @return 观众预览
     * @throws AppException 数据为空时抛出
     */
    suspend fun fetchPreview(roomId: String): LiveViewerPreviewResultVO = withContext(Dispatchers.IO) {
        validateRoomId(roomId)
        val json = RxHttp.get(
            LiveRoomEndpoints.instance.viewerPreviews().path(roomId, "viewer-previews")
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
        validateRoomId(roomId)
        // Both checks throw IllegalArgumentException before any request goes out, so an invalid id
        // or a page below 1 never reaches the server.
        require(pageIndex > 0) { "页码必须大于 0" }
        val json = RxHttp.get(
            LiveRoomEndpoints.instance.viewerPage()
                .path(roomId, LiveRoomEndpoints.VIEWER_PAGE_SUFFIX)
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

    private fun validateRoomId(roomId: String) {
        // An empty id passes, because all() is true for an empty string. isDigit() also accepts
        // non-ASCII Unicode digits, so such characters pass as well.
        require(roomId.all { it.isDigit() }) {
            "直播间号必须是数字"
        }
    }
}
