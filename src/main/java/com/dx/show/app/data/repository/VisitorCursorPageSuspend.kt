/*
 * Loads one page of users for a video, with a page size of 20, and parses the response with
 * ContentRepository.parseUserPage. The video id and type are validated before the request, so bad
 * input throws IllegalArgumentException without being logged. Network and parse errors are logged
 * with the type and rethrown, but cancellation passes through untouched.
 */
package com.dx.show.app.data.repository

import com.dx.show.app.data.model.entities.ContentUserVO
import com.dx.show.app.data.model.entities.CursorPageVO
import app.logging.CrashLogger
import app.network.UserMomentVideoRoutes
import rxhttp.wrapper.param.RxHttp
import java.util.concurrent.CancellationException

suspend fun visitorCursorPageSuspend(
    videoId: Long,
    type: Int,
    cursorTime: String?,
    cursorId: Long?
): CursorPageVO<ContentUserVO> {
    require(videoId > 0L) { "短视频信息异常" }
    // Only types 1 and 2 are accepted; for example, type 3 fails here.
    require(type == 1 || type == 2) { "用户列表类型异常" }
    return try {
        val request = RxHttp.get(UserMomentVideoRoutes.userVideoVisitors.url)
            .add("videoId", videoId).add("type", type).add("size", 20)
        // Both cursor values must be present; for example, cursorTime "" with cursorId 5 sends no
        // cursor and requests the first page.
        if (!cursorTime.isNullOrBlank() && cursorId != null) {
            request.add("cursorTime", cursorTime).add("cursorId", cursorId)
        }
        ContentRepository.parseUserPage(request.executeString())
    } catch (cancellationException: CancellationException) {
        throw cancellationException
    } catch (exception: Exception) {
        CrashLogger.error(
            "PortalNoteRepository",
            "requestShortVideoVisitorCursorPage failed type=$type",
            exception
        )
        throw exception
    }
}
