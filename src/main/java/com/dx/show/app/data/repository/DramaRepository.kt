/*
 * Wraps the user-side drama HTTP API as a singleton. Each call checks its ids first, then builds
 * an RxHttp GET or JSON POST from a route URL and runs it on the IO dispatcher. The raw response
 * string goes to parseApiData or parseApiBoolean along with the failure message for that call.
 * List calls page with a cursor made of a time and an id, and they leave off query parameters that
 * equal their defaults. The object keeps no mutable state; it holds only size constants, so calls
 * need no particular order.
 */
package com.dx.show.app.data.repository

import app.network.Route
import app.network.SessionHolder
import app.network.UserDramaRoutes
import com.dx.show.app.data.model.entities.ContentCommentVO
import com.dx.show.app.data.model.entities.CursorPageVO
import com.dx.show.app.data.model.entities.DramaCardVO
import com.dx.show.app.data.model.entities.DramaDetailVO
import com.dx.show.app.data.model.entities.DramaEpisodeRangeVO
import com.dx.show.app.data.model.entities.DramaEpisodeVO
import com.dx.show.app.data.model.entities.DramaPlayVO
import com.dx.show.app.data.model.entities.DramaProgressReportRequest
import com.dx.show.app.data.model.entities.DramaTabVO
import com.dx.show.app.data.model.entities.parseApiBoolean
import com.dx.show.app.data.model.entities.parseApiData
import com.dx.show.app.data.model.entities.requireData
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import rxhttp.wrapper.param.RxHttp

object DramaRepository {

    /**
     * Page size for drama lists when the caller passes a non-positive size; the size parameter is
     * not sent when the normalized value equals it.
     */
    private const val DEFAULT_PAGE_SIZE = 12
    private const val MAX_PAGE_SIZE = 30
    private const val DEFAULT_EPISODE_RANGE_SIZE = 30
    private const val MAX_EPISODE_RANGE_SIZE = 100
    private const val COMMENT_PAGE_SIZE = 20

    /**
     * 非正数取默认页大小，超过上限时截断。
     */
    private fun Int.normalizePageSize(): Int {
        // Worked values: 0 or -5 gives 12, 50 is capped to 30, 20 stays 20.
        return takeIf { it > 0 }?.coerceAtMost(MAX_PAGE_SIZE) ?: DEFAULT_PAGE_SIZE
    }

    /**
     * 非正数取默认区间大小，超过上限时截断。
     */
    private fun Int.normalizeRangeSize(): Int {
        // Worked values: 0 gives 30, 150 is capped to 100, 40 stays 40.
        return takeIf { it > 0 }?.coerceAtMost(MAX_EPISODE_RANGE_SIZE) ?: DEFAULT_EPISODE_RANGE_SIZE
    }

    /**
     * 分页查询短剧列表。
     */
    suspend fun getDramaList(
        tabId: Long? = null,
        keyword: String? = null,
        cursorTime: String? = null,
        cursorId: Long? = null,
        size: Int = DEFAULT_PAGE_SIZE,
    ): CursorPageVO<DramaCardVO> = withContext(Dispatchers.IO) {
        // A blank cursor time counts as absent, so a blank time with no id loads the first page
        // instead of throwing.
        val normalizedCursorTime = cursorTime?.takeIf { it.isNotBlank() }
        // 游标时间和游标 ID 需要同时传入
        if (normalizedCursorTime != null && cursorId == null) {
            throw IllegalArgumentException("短剧分页游标异常")
        }

        val param = RxHttp.get(UserDramaRoutes.userDramaList.fullUrl)
        // The size is only sent when it differs from the default. For example, 12 or 0 sends
        // nothing, and 50 sends 30.
        size.normalizePageSize().takeIf { it != DEFAULT_PAGE_SIZE }?.let { param.add("size", it) }
        // A null or non-positive tab id is left off, so the list is not filtered by tab.
        tabId?.takeIf { it > 0L }?.let { param.add("tabId", it) }
        // The blank check uses the raw keyword, but the trimmed keyword is what gets sent.
        keyword?.takeIf { it.isNotBlank() }?.let { param.add("keyword", it.trim()) }
        if (normalizedCursorTime != null && cursorId != null) {
            // This branch only runs when the time was non-blank, so cursorTime equals
            // normalizedCursorTime here. A cursor id sent without a time is dropped silently.
            param.add("cursorTime", cursorTime)
                .add("cursorId", cursorId)
        }

        // The anonymous TypeToken subclass keeps the generic argument at runtime, so Gson can
        // build the nested page type.
        val type = object : TypeToken<CursorPageVO<DramaCardVO>>() {}.type
        // Null data becomes an empty CursorPageVO rather than an error, so callers always get a
        // page object.
        parseApiData<CursorPageVO<DramaCardVO>>(
            param.executeString(),
            "获取短剧列表失败",
            type,
        ).data ?: CursorPageVO()
    }

    /**
     * 获取短剧详情。
     */
    suspend fun getDramaDetail(dramaId: Long): DramaDetailVO = withContext(Dispatchers.IO) {
        // A non-positive id is rejected before any network call is made.
        if (dramaId <= 0L) {
            throw IllegalArgumentException("短剧信息异常")
        }

        val detailResponse = RxHttp.get(UserDramaRoutes.userDramaDetail.fullUrl)
            .add("dramaId", dramaId)
            .executeString()
        val type = object : TypeToken<DramaDetailVO>() {}.type
        // The detail type is non-nullable, so requireData is used here instead of a fallback
        // value.
        parseApiData<DramaDetailVO>(detailResponse, "获取短剧详情失败", type)
            .requireData("获取短剧详情失败")
    }

    /**
     * 按区间大小查询剧集区间目录。
     */
    suspend fun getEpisodeRanges(dramaId: Long, rangeSize: Int): List<DramaEpisodeRangeVO> =
        withContext(Dispatchers.IO) {
            if (dramaId <= 0L) {
                throw IllegalArgumentException("短剧信息异常")
            }

            val param = RxHttp.get(UserDramaRoutes.userDramaEpisodeRanges.fullUrl)
                .add("dramaId", dramaId)
            // rangeSize is only sent when it is not 30. For example, 0 normalizes to 30 and is
            // omitted, while 200 sends 100.
            rangeSize.normalizeRangeSize().takeIf { it != DEFAULT_EPISODE_RANGE_SIZE }
                ?.let { param.add("rangeSize", it) }

            val type = object : TypeToken<List<DramaEpisodeRangeVO>>() {}.type
            // Null data becomes an empty list.
            parseApiData<List<DramaEpisodeRangeVO>>(
                param.executeString(),
                "获取短剧选集区间失败",
                type,
            ).data.orEmpty()
        }

    /**
     * 从起始集数开始查询剧集目录。
     */
    suspend fun getEpisodes(
        dramaId: Long,
        startEpisodeNo: Int,
        size: Int,
    ): List<DramaEpisodeVO> = withContext(Dispatchers.IO) {
        if (dramaId <= 0L) {
            throw IllegalArgumentException("短剧信息异常")
        }

        // A start below 1 becomes 1, and 1 itself is not sent. For example, a start of 31 sends
        // startEpisodeNo=31.
        val startNo = startEpisodeNo.takeIf { it > 0 } ?: 1
        val param = RxHttp.get(UserDramaRoutes.userDramaEpisodeList.fullUrl)
            .add("dramaId", dramaId)
        startNo.takeIf { it != 1 }?.let { param.add("startEpisodeNo", it) }
        // Episode pages use the range limits (default 30, cap 100), not the drama list page
        // limits.
        size.normalizeRangeSize().takeIf { it != DEFAULT_EPISODE_RANGE_SIZE }?.let {
            param.add("size", it)
        }

        val type = object : TypeToken<List<DramaEpisodeVO>>() {}.type
        parseApiData<List<DramaEpisodeVO>>(
            param.executeString(),
            "获取短剧剧集列表失败",
            type,
        ).data.orEmpty()
    }

    /**
     * 获取短剧播放信息，episodeNo 为空或非正数时不指定集数。
     */
    suspend fun getPlayInfo(dramaId: Long, episodeNo: Int?): DramaPlayVO =
        withContext(Dispatchers.IO) {
            if (dramaId <= 0L) {
                throw IllegalArgumentException("短剧信息异常")
            }

            val param = RxHttp.get(UserDramaRoutes.userDramaPlay.fullUrl)
                .add("dramaId", dramaId)
            // A null or non-positive episode number is left off, so the request names only the
            // drama.
            episodeNo?.takeIf { it > 0 }?.let { param.add("episodeNo", it) }

            val type = object : TypeToken<DramaPlayVO>() {}.type
            parseApiData<DramaPlayVO>(
                param.executeString(),
                "获取短剧播放信息失败",
                type,
            ).requireData("获取短剧播放信息失败")
        }

    /**
     * 获取短剧页顶部 Tab 列表。
     */
    suspend fun getDramaTabs(): List<DramaTabVO> = withContext(Dispatchers.IO) {
        val response = RxHttp.get(UserDramaRoutes.userDramaTabList.fullUrl)
            .executeString()
        val type = object : TypeToken<List<DramaTabVO>>() {}.type
        parseApiData<List<DramaTabVO>>(response, "获取短剧顶部Tab失败", type).data.orEmpty()
    }

    /**
     * Sends a JSON POST with contentId set to the episode video id to the given route. It returns
     * the boolean parsed from the response, using the caller's failure message. setLiked and
     * setFavorite both go through here.
     */
    suspend fun postContentAction(
        route: Route,
        episodeVideoId: Long,
        errorMessage: String,
    ): Boolean = withContext(Dispatchers.IO) {
        if (episodeVideoId <= 0L) {
            throw IllegalArgumentException("短剧剧集信息异常")
        }
        val response = RxHttp.postJson(route.fullUrl)
            .add("contentId", episodeVideoId)
            .executeString()
        parseApiBoolean(response, errorMessage)
    }

    suspend fun setLiked(episodeVideoId: Long, liked: Boolean): Boolean {
        // The flag picks both the route and the message. For example, liked=false posts to the
        // unlike route with the unlike failure text.
        val route = if (liked) UserDramaRoutes.userDramaLike else UserDramaRoutes.userDramaUnlike
        return postContentAction(route, episodeVideoId, if (liked) "点赞失败" else "取消点赞失败")
    }

    suspend fun setFavorite(episodeVideoId: Long, favorited: Boolean): Boolean {
        val route = if (favorited) UserDramaRoutes.userDramaFavorite else UserDramaRoutes.userDramaUnfavorite
        return postContentAction(route, episodeVideoId, if (favorited) "收藏失败" else "取消收藏失败")
    }

    suspend fun postComment(
        episodeVideoId: Long,
        content: String,
        parentId: Long? = null,
        replyToCommentId: Long? = null,
    ): ContentCommentVO? = withContext(Dispatchers.IO) {
        if (episodeVideoId <= 0L) {
            throw IllegalArgumentException("短剧剧集信息异常")
        }
        // The content is trimmed first and rejected if blank; the trimmed text is what is sent.
        val normalizedContent = content.trim()
            .takeIf { it.isNotBlank() }
            ?: throw IllegalArgumentException("评论内容不能为空")
        // The body is built once, outside the runWithVerification block, so the block only sends
        // and parses.
        val body = JsonObject().apply {
            addProperty("contentId", episodeVideoId)
            // Null or non-positive parent and reply ids are left out of the body, which makes the
            // comment top-level.
            parentId.validIdOrNull()?.let { addProperty("parentId", it) }
            replyToCommentId.validIdOrNull()?.let { addProperty("replyToCommentId", it) }
            addProperty("content", normalizedContent)
        }
        // Sending and parsing run inside SessionHolder.runWithVerification, and postComment
        // returns whatever that call yields.
        SessionHolder.runWithVerification {
            val response = RxHttp.postJson(UserDramaRoutes.userDramaCommentPublish.fullUrl)
                .addAll(body)
                .executeString()
            val type = object : TypeToken<ContentCommentVO>() {}.type
            // The nullable data is returned as is, so a response with no data gives null rather
            // than an error.
            parseApiData<ContentCommentVO>(response, "评论失败", type).data
        }
    }

    /**
     * 分页查询短剧一级评论。
     */
    suspend fun getEpisodeComments(
        episodeVideoId: Long,
        cursorTime: String?,
        cursorId: Long?,
    ): CursorPageVO<ContentCommentVO> = withContext(Dispatchers.IO) {
        if (episodeVideoId <= 0L) {
            throw IllegalArgumentException("短剧剧集信息异常")
        }

        // Comment pages always request a fixed size of 20, unlike the drama list, whose size the
        // caller can change.
        val param = RxHttp.get(UserDramaRoutes.userDramaCommentList.fullUrl)
            .add("episodeVideoId", episodeVideoId)
            .add("size", COMMENT_PAGE_SIZE)
        // The cursor is only added when both parts are present. A partial cursor quietly falls
        // back to the first page instead of throwing as getDramaList does.
        if (!cursorTime.isNullOrBlank() && cursorId != null) {
            param.add("cursorTime", cursorTime)
                .add("cursorId", cursorId)
        }
        val type = object : TypeToken<CursorPageVO<ContentCommentVO>>() {}.type
        parseApiData<CursorPageVO<ContentCommentVO>>(
            param.executeString(),
            "获取短剧评论列表失败",
            type,
        ).data ?: CursorPageVO()
    }

    /**
     * 分页查询短剧二级评论。
     */
    suspend fun getCommentReplies(
        commentId: String,
        cursorTime: String?,
        cursorId: Long?,
    ): CursorPageVO<ContentCommentVO> = withContext(Dispatchers.IO) {
        // The comment id is a string; it is trimmed, and the trimmed value is both checked and
        // sent.
        val id = commentId.trim()
        if (id.isBlank()) {
            throw IllegalArgumentException("评论信息异常")
        }
        val param = RxHttp.get(UserDramaRoutes.userDramaCommentReplies.fullUrl)
            .add("commentId", id)
            .add("size", COMMENT_PAGE_SIZE)
        // The same cursor rule as for top-level comments applies: both a time and an id are
        // needed.
        if (!cursorTime.isNullOrBlank() && cursorId != null) {
            param.add("cursorTime", cursorTime)
                .add("cursorId", cursorId)
        }
        val type = object : TypeToken<CursorPageVO<ContentCommentVO>>() {}.type
        parseApiData<CursorPageVO<ContentCommentVO>>(
            param.executeString(),
            "获取短剧评论回复列表失败",
            type,
        ).data ?: CursorPageVO()
    }

    /**
     * The dramaId, episodeVideoId and episodeNo must all be positive before the report is sent;
     * the success flag comes from parseApiBoolean.
     */
    suspend fun reportProgress(request: DramaProgressReportRequest): Boolean =
        withContext(Dispatchers.IO) {
            if (request.dramaId <= 0L) {
                throw IllegalArgumentException("短剧信息异常")
            }
            if (request.episodeVideoId <= 0L) {
                throw IllegalArgumentException("短剧剧集信息异常")
            }
            if (request.episodeNo <= 0) {
                throw IllegalArgumentException("短剧剧集信息异常")
            }

            val body = JsonObject().apply {
                addProperty("dramaId", request.dramaId)
                addProperty("episodeVideoId", request.episodeVideoId)
                addProperty("episodeNo", request.episodeNo)
                // Negative progress and duration are clamped to 0, so -1 becomes 0. There is no
                // upper bound, and progress is not checked against duration.
                addProperty("progressMs", request.progressMs.coerceAtLeast(0))
                addProperty("durationMs", request.durationMs.coerceAtLeast(0))
            }
            val response = RxHttp.postJson(UserDramaRoutes.userDramaProgressReport.fullUrl)
                .addAll(body)
                .executeString()
            parseApiBoolean(response, "短剧播放进度上报失败")
        }

    /**
     * Returns the id only when it is positive. For example, null, 0 or -3 give null and 7 gives 7.
     */
    private fun Long?.validIdOrNull(): Long? {
        if (this != null && this > 0L) {
            return this
        }
        return null
    }

}
