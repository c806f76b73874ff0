/*
 * Fetches the signed-in user's interaction messages over HTTP with RxHttp and passes incoming
 * interaction notifications on to whoever collects them in the app. The four fetch methods differ
 * only in URL, aggregate id, page size and error text. All of them go through fetchPage, which
 * builds the cursor query, parses the API envelope on the IO dispatcher and falls back to an empty
 * page. Notifications pass from onNotification to incomingNotifications through a shared flow with
 * no replay, so only collectors active at that moment receive them.
 */
package com.dx.show.app.data.repository

import app.model.InteractionType
import app.network.MessageEndpoints
import app.network.UserMomentVideoRoutes
import com.dx.show.app.core.util.ParsedInteractionNotification
import com.dx.show.app.data.model.entities.InteractionCursorPageVO
import com.dx.show.app.data.model.entities.InteractionMessageVO
import com.dx.show.app.data.model.entities.ensureApiSuccess
import com.dx.show.app.data.model.entities.parseApiData
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.withContext
import rxhttp.wrapper.param.RxHttp

/** Interaction messages (comments, likes, followers, platform letters) of the signed-in user. */
object InteractionRepository {
    /**
     * tryEmit never suspends: with no collector the notification is dropped, and when collectors
     * lag more than 8 behind it returns false and the notification is lost.
     */
    private val notifications = MutableSharedFlow<ParsedInteractionNotification>(extraBufferCapacity = 8)

    /** Interaction notifications that arrive while the app runs. */
    val incomingNotifications: SharedFlow<ParsedInteractionNotification> = notifications.asSharedFlow()

    fun onNotification(notification: ParsedInteractionNotification) {
        notifications.tryEmit(notification)
    }

    suspend fun fetchMessages(cursorTime: String? = null, cursorId: String? = null, limit: Int = PAGE_SIZE) =
        fetchPage(MessageEndpoints.comments.url, null, cursorTime, cursorId, limit, "获取作品评论消息失败")

    /**
     * Uses the same comments URL as fetchMessages; the only difference is that aggregateId is
     * added to the query.
     */
    suspend fun fetchAggregateMessages(aggregateId: String, cursorTime: String? = null, cursorId: String? = null, limit: Int = PAGE_SIZE) =
        fetchPage(MessageEndpoints.comments.url, aggregateId, cursorTime, cursorId, limit, "获取作品评论消息失败")

    suspend fun fetchLikes(cursorTime: String?, cursorId: String?) =
        fetchPage(MessageEndpoints.likes.url, null, cursorTime, cursorId, PAGE_SIZE, "获取点赞消息失败")

    suspend fun fetchCursorPage(cursorTime: String?, cursorId: String?) =
        fetchPage(MessageEndpoints.platform.url, null, cursorTime, cursorId, PAGE_SIZE, "获取平台消息失败")

    /** Marks every message of [type] read; returns the unread count the server reports afterwards. */
    suspend fun markTypeAsRead(type: InteractionType): Int? = withContext(Dispatchers.IO) {
        // readAll is sent as true, so the request covers the whole type rather than single
        // messages.
        val body = RxHttp.postJson(MessageEndpoints.read.url)
            .add("type", type.code)
            .add("readAll", true)
            .executeString()
        // javaObjectType names the boxed Integer class rather than primitive int, matching the
        // nullable Int? result.
        parseApiData<Int>(body, "更新互动消息已读状态失败", Int::class.javaObjectType).data
    }

    /** Checks that the work a message points at still exists (1 moment, 2 short video); throws when not. */
    suspend fun likeContent(contentId: String, type: Int) {
        withContext(Dispatchers.IO) {
            // Type 2 picks the video detail route; every other value, not just 1, falls to the
            // moment detail route.
            val route = if (type == 2) UserMomentVideoRoutes.userVideoDetail else UserMomentVideoRoutes.userMomentDetail
            RxHttp.get(route.url).add("id", contentId).executeString().ensureApiSuccess("获取作品详情失败")
        }
    }

    private suspend fun fetchPage(
        url: String,
        aggregateId: String?,
        cursorTime: String?,
        cursorId: String?,
        limit: Int,
        errorMessage: String,
    ): InteractionCursorPageVO<InteractionMessageVO> = withContext(Dispatchers.IO) {
        val request = RxHttp.get(url).add("size", limit)
        aggregateId?.let { request.add("aggregateId", it) }
        // The cursor is sent only when both parts are present; e.g. a cursorTime with a null
        // cursorId requests the first page.
        if (cursorTime != null && cursorId != null) {
            request.add("cursorTime", cursorTime).add("cursorId", cursorId)
        }
        // A TypeToken subclass keeps the generic argument InteractionMessageVO at runtime, which a
        // plain class literal would lose.
        val type = object : TypeToken<InteractionCursorPageVO<InteractionMessageVO>>() {}.type
        // Null data yields an empty InteractionCursorPageVO instead of null.
        parseApiData<InteractionCursorPageVO<InteractionMessageVO>>(request.executeString(), errorMessage, type).data
            ?: InteractionCursorPageVO()
    }

    /**
     * The page size of every fetch, unless fetchMessages or fetchAggregateMessages is given
     * another limit.
     */
    private const val PAGE_SIZE = 20
}
