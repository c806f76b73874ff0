/*
 * Posts a normalized JSON request for one video feed page and parses the reply into home feed
 * items. Failures other than cancellation are logged and rethrown.
 */
package com.dx.show.app.data.repository

import com.dx.show.app.data.model.entities.CursorPageVO
import com.dx.show.app.data.model.entities.UserVideoFeedRequest
import app.logging.CrashLogger
import app.logging.sharedGson
import app.model.HomeFeedItem
import app.network.UserMomentVideoRoutes
import java.util.concurrent.CancellationException
import rxhttp.wrapper.param.RxHttp

/**
 * [VideoFeedPageLoader] 目的：加载视频信息流page 数据。
 **/
internal class VideoFeedPageLoader(
    private val cursor: String?,
    private val excludeIds: List<Long>,
    private val size: Int,
    private val excludeLiveRoomIds: List<Long>,
    private val refresh: Boolean
) {
    suspend operator fun invoke(): CursorPageVO<HomeFeedItem> {
        try {
            // A refresh or a blank cursor sends null as the cursor. Size is clamped, so 0 becomes
            // 1 and 50 becomes 20. Exclusion ids keep only positive values and first occurrences,
            // then the last 1000 (room ids: last 100), so [3, 0, 3, 7] becomes [3, 7].
            val request = UserVideoFeedRequest(
                cursor = cursor?.takeIf { !refresh && it.isNotBlank() },
                size = size.coerceIn(1, 20),
                excludeIds = excludeIds.filter { it > 0L }.distinct().takeLast(1000),
                excludeLiveRoomIds = excludeLiveRoomIds.filter { it > 0L }.distinct().takeLast(100),
                refresh = refresh
            )
            // Gson turns the request into a JSON object, and that object's fields become the body.
            val response = RxHttp.postJson(UserMomentVideoRoutes.userVideoFeed.fullUrl)
                .addAll(sharedGson.toJsonTree(request).asJsonObject)
                .executeString()
            return ContentRepository.parseVideoFeed(response)
        } catch (error: Exception) {
            if (error is CancellationException) throw error
            CrashLogger.error("PortalNoteRepository", "requestVideoFeedPage failed", error)
            throw error
        }
    }
}
