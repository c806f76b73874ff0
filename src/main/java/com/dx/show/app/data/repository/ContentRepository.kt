/*
 * Loads, publishes and changes moments, short videos, comments, likes, favorites and follow state
 * for a social content app, and maps server pages into feed and post models. Every public suspend
 * call moves its work onto Dispatchers.IO and cleans its inputs first: it trims ids and cursors,
 * turns non-positive ids into errors or nulls, and sends a cursorId only alongside a non-blank
 * cursorTime. Requests go out through RxHttp with a Route path, through SocialContentApi, or
 * through small loader objects that are invoked directly. The JSON replies are parsed by
 * parseApiData into CursorPageVO pages or detail objects. The only shared state is
 * behaviorReportScope, which runs fire-and-forget behavior reports after a like, favorite or share
 * succeeds.
 */
package com.dx.show.app.data.repository

import android.util.Log
import com.dx.show.app.core.util.toFeedModel
import com.dx.show.app.core.util.toSocialPostItem
import com.dx.show.app.data.model.entities.ContentCommentVO
import com.dx.show.app.data.model.entities.ContentUserVO
import com.dx.show.app.data.model.entities.CursorPageVO
import com.dx.show.app.data.model.entities.FollowStatusVO
import com.dx.show.app.data.model.entities.MomentCommentItemVO
import com.dx.show.app.data.model.entities.MomentMediaRequest
import com.dx.show.app.data.model.entities.PublishCommentRequest
import com.dx.show.app.data.model.entities.PublishMomentRequest
import com.dx.show.app.data.model.entities.PublishVideoRequest
import com.dx.show.app.data.model.entities.UserFeedContentVO
import com.dx.show.app.data.model.entities.UserMomentVO
import com.dx.show.app.data.model.entities.UserVideoFeedVO
import com.dx.show.app.data.model.entities.UserVideoPlayInfoVO
import com.dx.show.app.data.model.entities.UserVideoVO
import com.dx.show.app.data.model.entities.parseApiBoolean
import com.dx.show.app.data.model.entities.parseApiData
import com.dx.show.app.data.model.entities.requireData
import com.dx.show.app.model.SocialPostItem
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import app.model.HomeFeedItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.network.Route
import app.network.UserMomentVideoRoutes
import rxhttp.toAwaitString
import rxhttp.wrapper.param.RxHttp
import rxhttp.wrapper.param.RxHttpNoBodyParam

object ContentRepository {
    private const val COMMENT_PAGE_SIZE = 20
    private const val HOME_SOCIAL_PAGE_SIZE = 20
    /**
     * Caps how many excluded video and live-room ids fetchVideoFeed forwards. Only the most recent
     * 1000 of each list are kept.
     */
    private const val HOME_VIDEO_FEED_EXCLUDE_LIMIT = 1000
    /**
     * fetchVideoFeed clamps the requested size down to this value. Smaller sizes, including zero
     * or negative ones, pass through unchanged.
     */
    private const val HOME_VIDEO_FEED_MAX_SIZE = 20
    private const val HOME_VIDEO_FEED_SIZE = 20
    private const val HOME_VIDEO_PAGE_SIZE = 10
    private const val LIKE_USER_PAGE_SIZE = 20
    /**
     * Shared tag for the warnings from reportBehavior and for the feed loaders' success and
     * empty-data logs.
     */
    private const val LOG_TAG = "PortalNoteRepository"
    private const val USER_SOCIAL_PAGE_SIZE = 20
    private const val USER_VIDEO_PAGE_SIZE = 10
    /**
     * Visitor list types sent to fetchVideoVisitors. fetchVideoLikeUsers passes the like type, 1.
     */
    private const val VIDEO_VISITOR_TYPE_BROWSE = 2
    private const val VIDEO_VISITOR_TYPE_LIKE = 1

    /**
     * Lives for the whole process and is private to this object; nothing here cancels it. Because
     * it uses a SupervisorJob, a failed report does not cancel the reports running beside it.
     */
    private val behaviorReportScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** 上报行为，不阻塞调用方。 */
    internal fun reportBehavior(tag: String, action: suspend () -> Boolean) {
        // The caller returns as soon as the coroutine is queued. Any exception from action is
        // logged as a warning with the tag and never reaches the caller, and a false result is
        // simply dropped.
        behaviorReportScope.launch {
            runCatching { action() }.onFailure { error ->
                Log.w(LOG_TAG, "$tag fail", error)
            }
        }
    }

    suspend fun fetchMoment(id: Long): UserMomentVO =
        withContext(Dispatchers.IO) {
            // Rejects zero and negative ids with IllegalArgumentException before any request. The
            // internal loadMomentDetail skips this check.
            require(id > 0L) { "动态 ID 无效" }
            loadMomentDetail(id)
        }

    internal suspend fun loadMomentDetail(id: Long): UserMomentVO =
        withContext(Dispatchers.IO) {
            // MomentDetailFetcher is built with the id and then invoked as a function; its result
            // is the moment detail.
            MomentDetailFetcher(id)()
        }

    suspend fun fetchUserPublishedVideoPage(
        userId: String,
        cursorTime: String? = null,
        cursorId: Long? = null,
    ): CursorPageVO<UserVideoVO> =
        withContext(Dispatchers.IO) {
            // Trims the id, so " 12 " is sent as "12". A blank id returns an empty page without a
            // network call.
            val normalizedUserId = userId.trim()
            if (normalizedUserId.isBlank()) return@withContext CursorPageVO()
            loadUserVideoPage(
                userId = normalizedUserId,
                cursorTime = cursorTime?.trim()?.takeIf { it.isNotBlank() },
                cursorId = cursorTime?.trim()?.takeIf { it.isNotBlank() }?.let { cursorId },
            )
        }

    internal suspend fun loadUserVideoPage(
        userId: String,
        cursorTime: String?,
        cursorId: Long?,
    ): CursorPageVO<UserVideoVO> =
        withContext(Dispatchers.IO) {
            // Does no normalizing of its own. Callers of this internal entry point must already
            // have trimmed and paired the cursor values.
            UserVideoPageLoader(userId, cursorTime, cursorId)()
        }

    /**
     * Alias that takes the same trimming and blank-user short cut as fetchUserPublishedVideoPage.
     */
    suspend fun fetchUserVideoPage(
        userId: String,
        cursorTime: String?,
        cursorId: Long?,
    ): CursorPageVO<UserVideoVO> = fetchUserPublishedVideoPage(userId, cursorTime, cursorId)

    suspend fun fetchUserPublishedMomentPage(
        userId: String,
        cursorTime: String? = null,
        cursorId: Long? = null,
    ): CursorPageVO<UserMomentVO> =
        withContext(Dispatchers.IO) {
            // Same rules as the video page: trim the user id, return an empty page for a blank
            // one, and drop cursorId when cursorTime is blank.
            val normalizedUserId = userId.trim()
            if (normalizedUserId.isBlank()) return@withContext CursorPageVO()
            loadUserMomentPage(
                userId = normalizedUserId,
                cursorTime = cursorTime?.trim()?.takeIf { it.isNotBlank() },
                cursorId = cursorTime?.trim()?.takeIf { it.isNotBlank() }?.let { cursorId },
            )
        }

    internal suspend fun loadUserMomentPage(
        userId: String,
        cursorTime: String?,
        cursorId: Long?,
    ): CursorPageVO<UserMomentVO> =
        withContext(Dispatchers.IO) {
            // Hands the already normalized values to userMomentPageSuspend.
            userMomentPageSuspend(userId, cursorTime, cursorId)
        }

    suspend fun fetchUserMomentPage(
        userId: String,
        cursorTime: String?,
        cursorId: Long?,
    ): CursorPageVO<UserMomentVO> = fetchUserPublishedMomentPage(userId, cursorTime, cursorId)

    /**
     * Maps null, 0 and negatives to null and keeps positives. For example, -1 becomes null and 5
     * stays 5.
     */
    private fun Long?.toPositiveLongOrNull(): Long? =
        this?.takeIf { it > 0L }

    /** 两个参数必须且只能有一个非空（字符串不能为空白）。 */
    internal fun requireSingleTarget(first: Any?, second: Any?) {
        // A String made only of whitespace counts as absent, the same as null. For example, ("  ",
        // 3L) passes, and (1L, 2L) fails because both are present.
        val hasFirst = !(first == null || first is String && first.isBlank())
        val hasSecond = !(second == null || second is String && second.isBlank())
        require(hasFirst xor hasSecond) { "noteId 和 commentId 必须二选一" }
    }

    suspend fun toggleNoteOrCommentLike(
        noteId: Long? = null,
        commentId: Long? = null,
    ): Boolean =
        withContext(Dispatchers.IO) {
            val normalizedNoteId = noteId.toPositiveLongOrNull()
            val normalizedCommentId = commentId.toPositiveLongOrNull()
            // Because non-positive ids were nulled above, toggleNoteOrCommentLike(noteId = 0) fails
            // the same way as passing no id at all.
            requireSingleTarget(normalizedNoteId, normalizedCommentId)
            // Called only after exactly one positive id survives. The other argument passed to
            // CommentLikeSender is null.
            CommentLikeSender(normalizedNoteId, normalizedCommentId)()
        }

    /**
     * The page parsers share one pattern: parse the envelope with a fixed error message, and turn
     * a missing data field into an empty CursorPageVO rather than an error.
     */
    internal fun parseCommentPage(body: String): CursorPageVO<ContentCommentVO> =
        parseApiData<CursorPageVO<ContentCommentVO>>(body, "获取评论列表失败").data
            ?: CursorPageVO()

    internal fun parseMomentCommentPage(body: String): CursorPageVO<MomentCommentItemVO> =
        parseApiData<CursorPageVO<MomentCommentItemVO>>(body, "获取评论列表失败").data
            ?: CursorPageVO()

    internal fun parseMomentPage(body: String): CursorPageVO<UserMomentVO> =
        parseApiData<CursorPageVO<UserMomentVO>>(body, "获取社交动态列表失败").data
            ?: CursorPageVO()

    /**
     * Detail parsers do not fall back to an empty object. The parsed result goes through
     * requireData with the same message.
     */
    internal fun parseMomentDetail(body: String): UserMomentVO =
        requireData(parseApiData<UserMomentVO>(body, "获取动态详情失败"), "获取动态详情失败")

    internal fun parseLikeUserPage(body: String): CursorPageVO<ContentUserVO> =
        parseApiData<CursorPageVO<ContentUserVO>>(body, "获取点赞用户列表失败").data
            ?: CursorPageVO()

    internal fun parseBooleanResponse(body: String, fallbackMessage: String): Boolean =
        body.parseApiBoolean(fallbackMessage)

    internal fun parseUserPage(body: String): CursorPageVO<ContentUserVO> =
        parseApiData<CursorPageVO<ContentUserVO>>(body, "获取用户列表失败").data
            ?: CursorPageVO()

    internal fun parseVideoPage(body: String): CursorPageVO<UserVideoVO> =
        parseApiData<CursorPageVO<UserVideoVO>>(body, "获取短视频列表失败").data
            ?: CursorPageVO()

    internal fun parseVideoDetail(body: String): UserVideoVO =
        requireData(parseApiData<UserVideoVO>(body, "获取短视频详情失败"), "获取短视频详情失败")

    /**
     * Missing data yields an empty page. Only nextCursor is copied onto the result; the time and
     * id cursors are not.
     */
    internal fun parseVideoFeed(body: String): CursorPageVO<HomeFeedItem> {
        val data = parseApiData<UserVideoFeedVO>(body, "获取短视频推荐流失败").data
            ?: return CursorPageVO()
        // currentContent goes first, ahead of the preloaded items, so it wins the de-duplication
        // below.
        val feedItems = buildList {
            data.currentContent?.let { add(it) }
            addAll(data.preloadContents)
        }
        // Drops items that fail mapping or have a blank id. A regular item must also have a video
        // URL or a playback status; special content is exempt from that check.
        val items = feedItems
            .mapNotNull { it.toFeedModel() }
            .filter { item ->
                item.id.isNotBlank() &&
                    (item.isSpecialContent || item.videoUrl.isNotBlank() || item.playbackStatus != null)
            }
            .distinctBy { "${it.contentType}:${it.id}" }
        // The key combines type and id. A video and a non-video item that share id "7" both stay,
        // while a second video "7" is dropped.
        return CursorPageVO(
            records = items,
            hasNext = data.hasNext,
            nextCursor = data.nextCursor,
        )
    }

    /**
     * Adds cursorTime only when it is non-blank, but adds cursorId whenever it is non-null.
     * Callers that pass raw values can therefore send a cursorId with no cursorTime.
     */
    internal fun addCursorParams(
        httpRequest: RxHttpNoBodyParam,
        cursorTime: String?,
        cursorId: Long?,
    ) {
        if (!cursorTime.isNullOrBlank()) {
            httpRequest.add("cursorTime", cursorTime)
        }
        if (cursorId != null) {
            httpRequest.add("cursorId", cursorId)
        }
    }

    private suspend fun executeLikeAction(
        route: Route,
        contentId: Long,
        actionLabel: String,
    ): Boolean =
        withContext(Dispatchers.IO) {
            // Rejects zero and negative ids before any request, so the toggle callers never start
            // a behavior report for them.
            if (contentId <= 0) throw IllegalArgumentException("作品信息异常")
            val response = RxHttp.postJson(route.path)
                .add("contentId", contentId)
                .toAwaitString()
                .await()
            // The reply is read as a boolean envelope. actionLabel is the message used when it
            // reports failure.
            parseBooleanResponse(response, actionLabel)
        }

    private suspend fun executeContentAction(
        route: Route,
        contentId: Long,
        actionLabel: String,
    ): Boolean =
        withContext(Dispatchers.IO) {
            // Same id check and request body as executeLikeAction. It backs the favorite and
            // delete calls.
            if (contentId <= 0) throw IllegalArgumentException("作品信息异常")
            val response = RxHttp.postJson(route.path)
                .add("contentId", contentId)
                .toAwaitString()
                .await()
            parseBooleanResponse(response, actionLabel)
        }

    internal suspend fun executeJsonRoute(
        route: Route,
        body: JsonObject,
        actionLabel: String,
    ): Boolean =
        withContext(Dispatchers.IO) {
            // The JsonObject's properties become the JSON body as given. This method does not
            // validate ids; callers such as sendDeleteComment check them first.
            val response = RxHttp.postJson(route.path)
                .addAll(body)
                .toAwaitString()
                .await()
            parseBooleanResponse(response, actionLabel)
        }

    private suspend fun sendDeleteComment(
        route: Route,
        commentId: Long,
    ): Boolean {
        // Runs on the caller's dispatcher. The IO switch happens inside executeJsonRoute.
        if (commentId <= 0) throw IllegalArgumentException("评论信息异常")
        return executeJsonRoute(
            route = route,
            body = JsonObject().apply {
                addProperty("commentId", commentId)
            },
            actionLabel = "删除评论失败",
        )
    }

    internal suspend fun fetchCommentPage(
        route: Route,
        contentIdName: String,
        contentId: String,
        cursorTime: String?,
        cursorId: Long?,
    ): CursorPageVO<ContentCommentVO> =
        withContext(Dispatchers.IO) {
            // Only a non-numeric id throws here. "0" and negative ids parse and are sent as they
            // are.
            val normalizedContentId = contentId.toLongOrNull()
                ?: throw IllegalArgumentException("作品信息异常")
            // contentIdName sets the query key for the id, so the same helper can serve routes
            // that name it differently.
            val request = RxHttp.get(route.path).add(contentIdName, normalizedContentId)
            // The cursor values are not trimmed or paired here; they go straight to
            // addCursorParams.
            addCursorParams(request, cursorTime, cursorId)
            parseCommentPage(request.toAwaitString().await())
        }

    internal suspend fun loadCommentReplyPage(
        route: Route,
        commentId: String,
        cursorTime: String?,
        cursorId: Long?,
    ): CursorPageVO<ContentCommentVO> =
        withContext(Dispatchers.IO) {
            // The id is parsed the same way as in fetchCommentPage and always sent under the
            // "commentId" key.
            val normalizedCommentId = commentId.toLongOrNull()
                ?: throw IllegalArgumentException("评论信息异常")
            val request = RxHttp.get(route.path).add("commentId", normalizedCommentId)
            addCursorParams(request, cursorTime, cursorId)
            parseCommentPage(request.toAwaitString().await())
        }

    internal suspend fun publishComment(
        route: Route,
        body: PublishCommentRequest,
        actionLabel: String,
    ): ContentCommentVO =
        withContext(Dispatchers.IO) {
            // Gson serializes the whole request object, and its JSON string becomes the post body.
            val response = RxHttp.postJson(route.path)
                .addAll(Gson().toJson(body))
                .toAwaitString()
                .await()
            // Returns the created comment from the reply instead of a boolean.
            requireData(parseApiData<ContentCommentVO>(response, actionLabel), actionLabel)
        }

    internal suspend fun loadMomentPageByRoute(
        route: Route,
        cursorTime: String?,
        cursorId: Long?,
    ): CursorPageVO<UserMomentVO> =
        withContext(Dispatchers.IO) {
            // A GET with no parameters other than the optional cursor pair.
            val request = RxHttp.get(route.path)
            addCursorParams(request, cursorTime, cursorId)
            parseMomentPage(request.toAwaitString().await())
        }

    suspend fun fetchHomeFeed(
        cursorTime: String?,
        cursorId: Long?,
    ): CursorPageVO<HomeFeedItem> =
        withContext(Dispatchers.IO) {
            // orEmpty turns a null cursorTime into "", so one blank test covers both null and
            // whitespace.
            val normalizedCursorTime = cursorTime?.trim().orEmpty()
            val data = parseApiData<CursorPageVO<UserFeedContentVO>>(
                SocialContentApi.loadHomeFeed(
                    cursorTime = normalizedCursorTime.ifBlank { null },
                    cursorId = normalizedCursorTime.takeIf { it.isNotBlank() }?.let { cursorId },
                ),
                "获取首页推荐流失败",
            ).data ?: run {
                Log.w(LOG_TAG, "fetchHomeFeed empty data cursorTime=$cursorTime cursorId=$cursorId")
                return@withContext CursorPageVO()
            }
            // Records that toFeedModel cannot map are dropped, so the logged mapped count can be
            // lower than the server's record count.
            val items = data.records.mapNotNull { it.toFeedModel() }
            Log.i(LOG_TAG, "fetchHomeFeed success mapped=${items.size} hasNext=${data.hasNext}")
            // All three cursor fields are copied, so the caller can send whichever one the next
            // request needs.
            CursorPageVO(
                records = items,
                hasNext = data.hasNext,
                nextCursorTime = data.nextCursorTime,
                nextCursorId = data.nextCursorId,
                nextCursor = data.nextCursor,
            )
        }

    suspend fun fetchMomentCommentPage(
        momentId: String,
        cursorId: Long?,
    ): CursorPageVO<MomentCommentItemVO> =
        withContext(Dispatchers.IO) {
            // Only a blank id is rejected here; the string is not parsed as a number in this
            // method.
            require(momentId.isNotBlank()) { "动态 ID 无效" }
            loadMomentCommentPage(momentId, cursorId)
        }

    internal suspend fun loadMomentCommentPage(
        momentId: String,
        cursorId: Long?,
    ): CursorPageVO<MomentCommentItemVO> =
        withContext(Dispatchers.IO) {
            MomentCommentPageFetcher(momentId, cursorId)()
        }

    suspend fun fetchFollowingFeed(
        cursorTime: String?,
        cursorId: Long?,
    ): CursorPageVO<HomeFeedItem> =
        withContext(Dispatchers.IO) {
            // Mirrors fetchHomeFeed against the following feed: same cursor pairing, empty-page
            // fallback and logging.
            val normalizedCursorTime = cursorTime?.trim().orEmpty()
            val data = parseApiData<CursorPageVO<UserFeedContentVO>>(
                SocialContentApi.loadFollowingFeed(
                    cursorTime = normalizedCursorTime.ifBlank { null },
                    cursorId = normalizedCursorTime.takeIf { it.isNotBlank() }?.let { cursorId },
                ),
                "获取关注流失败",
            ).data ?: run {
                Log.w(LOG_TAG, "fetchFollowingFeed empty data cursorTime=$cursorTime cursorId=$cursorId")
                return@withContext CursorPageVO()
            }
            val items = data.records.mapNotNull { it.toFeedModel() }
            Log.i(LOG_TAG, "fetchFollowingFeed success mapped=${items.size} hasNext=${data.hasNext}")
            CursorPageVO(
                records = items,
                hasNext = data.hasNext,
                nextCursorTime = data.nextCursorTime,
                nextCursorId = data.nextCursorId,
                nextCursor = data.nextCursor,
            )
        }

    /**
     * Delegates to FollowStatusLoader with the target id and returns the reported status.
     */
    suspend fun fetchFollowStatus(targetId: Long): FollowStatusVO =
        withContext(Dispatchers.IO) {
            FollowStatusLoader(targetId)()
        }

    suspend fun updateFollowStatus(targetId: Long, followed: Boolean): FollowStatusVO =
        withContext(Dispatchers.IO) {
            // The flag goes first and the id second, the reverse of this method's own parameters.
            FollowToggleRequest(followed, targetId)()
        }

    /** exclude 模式短视频推荐流。 */
    suspend fun fetchVideoFeed(
        cursor: String?,
        excludeIds: List<Long>,
        excludeLiveRoomIds: List<Long>,
        refresh: Boolean,
        size: Int,
    ): CursorPageVO<HomeFeedItem> =
        withContext(Dispatchers.IO) {
            // The cursor is trimmed and dropped when empty. Only the latest 1000 of each exclude
            // list are kept: with 1500 ids, indices 500 to 1499 are sent. A size of 50 becomes 20.
            requestVideoFeed(
                cursor = cursor?.trim()?.takeIf { it.isNotEmpty() },
                excludeIds = excludeIds.takeLast(HOME_VIDEO_FEED_EXCLUDE_LIMIT),
                excludeLiveRoomIds = excludeLiveRoomIds.takeLast(HOME_VIDEO_FEED_EXCLUDE_LIMIT),
                refresh = refresh,
                size = size.coerceAtMost(HOME_VIDEO_FEED_MAX_SIZE),
            )
        }

    internal suspend fun requestVideoFeed(
        cursor: String?,
        excludeIds: List<Long>,
        excludeLiveRoomIds: List<Long>,
        refresh: Boolean,
        size: Int,
    ): CursorPageVO<HomeFeedItem> =
        withContext(Dispatchers.IO) {
            // No caps are applied on this internal path. Note the loader's argument order: size
            // comes between the two exclude lists.
            VideoFeedPageLoader(cursor, excludeIds, size, excludeLiveRoomIds, refresh)()
        }

    suspend fun fetchRecommendFeed(
        cursorTime: String?,
        cursorId: Long?,
    ): CursorPageVO<HomeFeedItem> =
        withContext(Dispatchers.IO) {
            val raw = SocialContentApi.loadRecommendFeed(
                cursorTime = cursorTime?.trim()?.takeIf { it.isNotEmpty() },
                cursorId = cursorTime?.trim()?.takeIf { it.isNotEmpty() }?.let { cursorId },
            )
            // Passes an explicit TypeToken so the nested generic page type is available when
            // parsing at runtime.
            val type = object : TypeToken<CursorPageVO<UserFeedContentVO>>() {}.type
            val data = parseApiData<CursorPageVO<UserFeedContentVO>>(
                raw,
                "获取发现推荐流失败",
                type,
            ).data ?: return@withContext CursorPageVO()
            CursorPageVO(
                records = data.records.mapNotNull { vo -> vo.toFeedModel() },
                hasNext = data.hasNext,
                nextCursor = data.nextCursor,
                nextCursorTime = data.nextCursorTime,
                nextCursorId = data.nextCursorId,
            )
        }

    suspend fun fetchSocialPostFeed(
        cursorTime: String?,
        cursorId: Long?,
    ): CursorPageVO<SocialPostItem> =
        withContext(Dispatchers.IO) {
            // Parses moments instead of feed content and maps each one to a SocialPostItem.
            // Unmappable moments are skipped.
            val data = parseApiData<CursorPageVO<UserMomentVO>>(
                SocialContentApi.loadSocialDynamicFeed(
                    cursorTime = cursorTime?.trim()?.takeIf { it.isNotEmpty() },
                    cursorId = cursorTime?.trim()?.takeIf { it.isNotEmpty() }?.let { cursorId },
                ),
                "获取社交动态流失败",
            ).data ?: run {
                Log.w(LOG_TAG, "fetchSocialPostFeed empty data cursorTime=$cursorTime cursorId=$cursorId")
                return@withContext CursorPageVO()
            }
            val posts = data.records.mapNotNull { it.toSocialPostItem() }
            Log.i(LOG_TAG, "fetchSocialPostFeed success mapped=${posts.size} hasNext=${data.hasNext}")
            CursorPageVO(
                records = posts,
                hasNext = data.hasNext,
                nextCursorTime = data.nextCursorTime,
                nextCursorId = data.nextCursorId,
                nextCursor = data.nextCursor,
            )
        }

    suspend fun fetchFollowingSocialPostFeed(
        cursorTime: String?,
        cursorId: Long?,
    ): CursorPageVO<SocialPostItem> =
        withContext(Dispatchers.IO) {
            // parseMomentPage already turns missing data into an empty page, so no log is written
            // on that path.
            val data = parseMomentPage(
                SocialContentApi.loadFollowingSocialFeed(
                    cursorTime = cursorTime?.trim()?.takeIf { it.isNotEmpty() },
                    cursorId = cursorTime?.trim()?.takeIf { it.isNotEmpty() }?.let { cursorId },
                )
            )
            CursorPageVO(
                records = data.records.mapNotNull { it.toSocialPostItem() },
                hasNext = data.hasNext,
                nextCursorTime = data.nextCursorTime,
                nextCursorId = data.nextCursorId,
                nextCursor = data.nextCursor,
            )
        }

    suspend fun publishMomentComment(
        contentId: Long,
        content: String,
        parentId: Long? = null,
        replyToCommentId: Long? = null,
    ): ContentCommentVO =
        withContext(Dispatchers.IO) {
            // Only the moment id is checked. The text and the parent or reply ids go to
            // SocialContentApi unchanged.
            require(contentId > 0L) { "动态 ID 无效" }
            SocialContentApi.publishMomentComment(
                momentId = contentId,
                parentCommentId = parentId,
                replyToCommentId = replyToCommentId,
                content = content,
            )
        }

    suspend fun fetchMomentCommentPageLegacy(
        momentId: String,
        cursorTime: String?,
        cursorId: Long?,
    ): CursorPageVO<ContentCommentVO> =
        withContext(Dispatchers.IO) {
            // A non-numeric id throws IllegalArgumentException; numeric ids, including zero, go on
            // to fetchCommentList.
            val normalizedMomentId = momentId.toLongOrNull()
                ?: throw IllegalArgumentException("动态 ID 无效")
            SocialContentApi.fetchCommentList(
                contentId = normalizedMomentId,
                cursorTime = cursorTime?.trim()?.takeIf { it.isNotBlank() },
                cursorId = cursorTime?.trim()?.takeIf { it.isNotBlank() }?.let { cursorId },
            )
        }

    suspend fun fetchCommentThreadPage(
        commentId: String,
        cursorTime: String?,
        cursorId: Long?,
    ): CursorPageVO<ContentCommentVO> =
        withContext(Dispatchers.IO) {
            // Loads replies under one moment comment. Video comment replies use
            // fetchCommentReplyPage instead.
            val normalizedCommentId = commentId.toLongOrNull()
                ?: throw IllegalArgumentException("评论 ID 无效")
            SocialContentApi.fetchMomentCommentReplies(
                commentId = normalizedCommentId,
                cursorTime = cursorTime?.trim()?.takeIf { it.isNotBlank() },
                cursorId = cursorTime?.trim()?.takeIf { it.isNotBlank() }?.let { cursorId },
            )
        }

    /**
     * The liked flag chooses between the like and unlike routes and the matching failure label.
     */
    suspend fun toggleMomentLike(contentId: Long, liked: Boolean): Boolean =
        executeLikeAction(
            route = if (liked) {
                UserMomentVideoRoutes.userMomentLike
            } else {
                UserMomentVideoRoutes.userMomentUnlike
            },
            contentId = contentId,
            actionLabel = if (liked) "点赞失败" else "取消点赞失败",
        ).also { success ->
            if (success && liked) {
                reportBehavior("reportMomentLike") { UserBehaviorRepository.reportMomentLike(contentId) }
            }
        }

    /**
     * Same shape as toggleMomentLike, but it uses executeContentAction and reports only successful
     * favorites.
     */
    suspend fun toggleMomentFavorite(contentId: Long, favorited: Boolean): Boolean =
        executeContentAction(
            route = if (favorited) {
                UserMomentVideoRoutes.userMomentFavorite
            } else {
                UserMomentVideoRoutes.userMomentUnfavorite
            },
            contentId = contentId,
            actionLabel = if (favorited) "收藏失败" else "取消收藏失败",
        ).also { success ->
            if (success && favorited) {
                reportBehavior("reportMomentFavorite") { UserBehaviorRepository.reportMomentFavorite(contentId) }
            }
        }

    suspend fun fetchMomentLikers(
        momentId: Long,
        cursorTime: String?,
        cursorId: Long?,
    ): CursorPageVO<ContentUserVO> =
        withContext(Dispatchers.IO) {
            // Throws for zero or negative ids before the cursor values are normalized.
            require(momentId > 0L) { "动态信息异常" }
            loadMomentLikeUsers(
                momentId = momentId,
                cursorTime = cursorTime?.trim()?.takeIf { it.isNotBlank() },
                cursorId = cursorTime?.trim()?.takeIf { it.isNotBlank() }?.let { cursorId },
            )
        }

    private suspend fun loadMomentLikeUsers(
        momentId: Long,
        cursorTime: String?,
        cursorId: Long?,
    ): CursorPageVO<ContentUserVO> =
        withContext(Dispatchers.IO) {
            // Builds MomentLikeUsersPageFetcher with the normalized values and invokes it.
            MomentLikeUsersPageFetcher(momentId, cursorTime, cursorId)()
        }

    suspend fun deleteMoment(contentId: Long): Boolean =
        executeContentAction(
            route = UserMomentVideoRoutes.userMomentRemove,
            contentId = contentId,
            actionLabel = "删除动态失败",
        )

    /**
     * Ids of zero or less throw inside sendDeleteComment before any request.
     */
    suspend fun deleteMomentComment(commentId: Long): Boolean =
        sendDeleteComment(
            route = UserMomentVideoRoutes.userMomentCommentRemove,
            commentId = commentId,
        )

    suspend fun publishMoment(
        content: String,
        visibility: Int,
        mediaList: List<MomentMediaRequest>,
        latitude: Double? = null,
        longitude: Double? = null,
        locationName: String = "",
        mentionUserIds: List<Long> = emptyList(),
    ): UserMomentVO =
        withContext(Dispatchers.IO) {
            // The moment fields are gathered into one PublishMomentRequest. mentionUserIds stays a
            // list of Long here.
            submitMoment(
                PublishMomentRequest(
                    content = content,
                    visibility = visibility,
                    mediaList = mediaList,
                    latitude = latitude,
                    longitude = longitude,
                    locationName = locationName,
                    mentionUserIds = mentionUserIds,
                ),
                "发布动态失败",
            ).also { MessageRepository.notifySocialMomentPublished(it, visibility) }
        }

    internal suspend fun submitMoment(
        request: PublishMomentRequest,
        errorMessage: String,
    ): UserMomentVO =
        withContext(Dispatchers.IO) {
            PublishMomentAction(request, errorMessage)()
        }

    fun reportMomentShare(contentId: Long) {
        // Non-positive ids are ignored silently. No exception is thrown and nothing is reported.
        if (contentId <= 0L) return
        reportBehavior("reportMomentShare") { UserBehaviorRepository.reportMomentShare(contentId) }
    }

    suspend fun fetchVideoDetail(id: Long): UserVideoVO =
        withContext(Dispatchers.IO) {
            // Same positive-id guard as fetchMoment; the private loadVideoDetail relies on it.
            require(id > 0L) { "作品信息异常" }
            loadVideoDetail(id)
        }

    private suspend fun loadVideoDetail(id: Long): UserVideoVO =
        withContext(Dispatchers.IO) {
            videoDetailSuspend(id)
        }

    internal suspend fun fetchVideoVisitors(
        videoId: Long,
        type: Int,
        cursorTime: String?,
        cursorId: Long?,
    ): CursorPageVO<ContentUserVO> =
        withContext(Dispatchers.IO) {
            // type selects which visitor list the server returns. The cursor values are forwarded
            // without pairing.
            visitorCursorPageSuspend(videoId, type, cursorTime, cursorId)
        }

    suspend fun fetchVideoLikeUsers(
        videoId: Long,
        cursorTime: String?,
        cursorId: Long?,
    ): CursorPageVO<ContentUserVO> =
        withContext(Dispatchers.IO) {
            require(videoId > 0L) { "作品信息异常" }
            // Reads like users through the visitor list with the like type.
            // fetchShortVideoLikeUsers reads them through SocialContentApi.loadVideoUsers instead.
            fetchVideoVisitors(
                videoId = videoId,
                type = VIDEO_VISITOR_TYPE_LIKE,
                cursorTime = cursorTime?.trim()?.takeIf { it.isNotBlank() },
                cursorId = cursorTime?.trim()?.takeIf { it.isNotBlank() }?.let { cursorId },
            )
        }

    internal suspend fun fetchUserPublishedVideoPageByRoute(
        route: Route,
        cursorTime: String?,
        cursorId: Long?,
    ): CursorPageVO<UserVideoVO> =
        withContext(Dispatchers.IO) {
            // Like loadMomentPageByRoute, but it parses a video page.
            val request = RxHttp.get(route.path)
            addCursorParams(request, cursorTime, cursorId)
            parseVideoPage(request.toAwaitString().await())
        }

    suspend fun publishShortVideo(
        description: String,
        mediaId: String,
        coverUrl: String,
        coverTencentFileId: String? = null,
        durationMs: Int?,
        width: Int?,
        height: Int?,
        sizeBytes: Long?,
        latitude: Double?,
        longitude: Double?,
        locationName: String,
        visibility: Int,
        mentionUserIds: List<Long> = emptyList(),
        promotionOrderId: Long? = null,
    ): UserVideoVO =
        withContext(Dispatchers.IO) {
            publishVideo(
                PublishVideoRequest(
                    description = description,
                    mediaId = mediaId,
                    coverUrl = coverUrl,
                    coverTencentFileId = coverTencentFileId,
                    durationMs = durationMs,
                    width = width,
                    height = height,
                    sizeBytes = sizeBytes,
                    latitude = latitude,
                    longitude = longitude,
                    locationName = locationName,
                    visibility = visibility,
                    mentionUserIds = mentionUserIds.map { it.toString() },
                    promotionOrderId = promotionOrderId,
                ),
                "发布短视频失败",
            )
        }

    suspend fun publishVideo(
        request: PublishVideoRequest,
        errorMessage: String,
    ): UserVideoVO =
        withContext(Dispatchers.IO) {
            // Public entry point for callers that build their own PublishVideoRequest. No field is
            // validated here.
            publishVideoSuspend(request, errorMessage)
        }

    suspend fun fetchVideoPlayInfo(videoId: String): UserVideoPlayInfoVO =
        withContext(Dispatchers.IO) {
            // Parses, checks and re-serializes the id. "0042" becomes "42", "-3" fails the
            // positive check and "abc" throws before it.
            val normalizedVideoId = videoId.toLongOrNull()
                ?: throw IllegalArgumentException("作品信息异常")
            require(normalizedVideoId > 0L) { "作品信息异常" }
            VideoPlayInfoFetcher(normalizedVideoId.toString())()
        }

    suspend fun fetchVideoCommentPage(
        videoId: String,
        cursorTime: String?,
        cursorId: Long?,
    ): CursorPageVO<ContentCommentVO> =
        withContext(Dispatchers.IO) {
            // Raw cursor values pass through, so a cursorId is sent even when cursorTime is blank.
            fetchCommentPage(
                route = UserMomentVideoRoutes.userVideoCommentList,
                contentIdName = "contentId",
                contentId = videoId,
                cursorTime = cursorTime,
                cursorId = cursorId,
            )
        }

    suspend fun fetchCommentReplyPage(
        commentId: String,
        cursorTime: String?,
        cursorId: Long?,
    ): CursorPageVO<ContentCommentVO> =
        withContext(Dispatchers.IO) {
            val normalizedCommentId = commentId.toLongOrNull()
                ?: throw IllegalArgumentException("评论信息异常")
            // Video comment replies go through SocialContentApi, with the same trim-and-pair
            // cursor rule as the public feeds.
            SocialContentApi.fetchVideoCommentReplies(
                commentId = normalizedCommentId,
                cursorTime = cursorTime?.trim()?.takeIf { it.isNotBlank() },
                cursorId = cursorTime?.trim()?.takeIf { it.isNotBlank() }?.let { cursorId },
            )
        }

    /**
     * Video counterpart of toggleMomentLike: it uses the video like routes and reports only
     * successful likes.
     */
    suspend fun toggleShortVideoLike(contentId: Long, liked: Boolean): Boolean =
        executeLikeAction(
            route = if (liked) {
                UserMomentVideoRoutes.userVideoLike
            } else {
                UserMomentVideoRoutes.userVideoUnlike
            },
            contentId = contentId,
            actionLabel = if (liked) "点赞失败" else "取消点赞失败",
        ).also { success ->
            if (success && liked) {
                reportBehavior("reportShortVideoLike") { UserBehaviorRepository.reportShortVideoLike(contentId) }
            }
        }

    /**
     * Video counterpart of toggleMomentFavorite: it uses the video favorite routes and reports
     * only successful favorites.
     */
    suspend fun toggleShortVideoFavorite(contentId: Long, favorited: Boolean): Boolean =
        executeContentAction(
            route = if (favorited) {
                UserMomentVideoRoutes.userVideoFavorite
            } else {
                UserMomentVideoRoutes.userVideoUnfavorite
            },
            contentId = contentId,
            actionLabel = if (favorited) "收藏失败" else "取消收藏失败",
        ).also { success ->
            if (success && favorited) {
                reportBehavior("reportShortVideoFavorite") { UserBehaviorRepository.reportShortVideoFavorite(contentId) }
            }
        }

    fun reportShortVideoShare(contentId: Long) {
        // Same silent skip for non-positive ids as reportMomentShare.
        if (contentId <= 0L) return
        reportBehavior("reportShortVideoShare") { UserBehaviorRepository.reportShortVideoShare(contentId) }
    }

    suspend fun fetchShortVideoLikeUsers(
        videoId: Long,
        cursorTime: String?,
        cursorId: Long?,
    ): CursorPageVO<ContentUserVO> =
        withContext(Dispatchers.IO) {
            require(videoId > 0L) { "作品信息异常" }
            // SocialContentApi returns the raw body here, and parseLikeUserPage turns missing data
            // into an empty page.
            parseLikeUserPage(
                SocialContentApi.loadVideoUsers(
                    videoId,
                    cursorTime?.trim()?.takeIf { it.isNotBlank() },
                    cursorTime?.trim()?.takeIf { it.isNotBlank() }?.let { cursorId },
                )
            )
        }

    /**
     * Shares executeContentAction with the favorite calls, so a non-positive id throws before the
     * request.
     */
    suspend fun deleteShortVideo(contentId: Long): Boolean =
        executeContentAction(
            route = UserMomentVideoRoutes.userVideoRemove,
            contentId = contentId,
            actionLabel = "删除短视频失败",
        )

    /**
     * The positive-id check and the JSON body with "commentId" come from sendDeleteComment.
     */
    suspend fun deleteShortVideoComment(commentId: Long): Boolean =
        sendDeleteComment(
            route = UserMomentVideoRoutes.userVideoCommentRemove,
            commentId = commentId,
        )

    suspend fun publishShortVideoComment(
        contentId: Long,
        content: String,
        parentId: Long? = null,
        replyToCommentId: Long? = null,
    ): ContentCommentVO =
        withContext(Dispatchers.IO) {
            // Only the video id is checked before the comment fields are forwarded to
            // SocialContentApi.publishVideoComment.
            require(contentId > 0L) { "作品信息异常" }
            SocialContentApi.publishVideoComment(
                videoId = contentId,
                parentCommentId = parentId,
                replyToCommentId = replyToCommentId,
                content = content,
            )
        }
}
