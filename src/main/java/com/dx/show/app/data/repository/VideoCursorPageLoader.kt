/*
 * Requests one page with size 10 from the route the caller supplies, adding the cursor only when
 * both parts are present, and parses the body into a page of UserVideoVO. Failures other than
 * cancellation are logged with the route path and rethrown.
 */
package com.dx.show.app.data.repository

import com.dx.show.app.data.model.entities.CursorPageVO
import com.dx.show.app.data.model.entities.UserVideoVO
import app.logging.CrashLogger
import app.network.Route
import java.util.concurrent.CancellationException
import rxhttp.wrapper.param.RxHttp

/**
 * [VideoCursorPageLoader] 目的：加载视频游标分页page 数据。
 **/
internal class VideoCursorPageLoader(
    private val route: Route,
    private val cursorTime: String?,
    private val cursorId: Long?
) {
    suspend operator fun invoke(): CursorPageVO<UserVideoVO> {
        try {
            val request = RxHttp.get(route.fullUrl)
                .add("size", 10)
            // Both parts must be present: cursorTime "" with cursorId 5 sends no cursor, so the
            // first page is requested.
            if (!cursorTime.isNullOrBlank() && cursorId != null) {
                request.add("cursorTime", cursorTime)
                    .add("cursorId", cursorId)
            }
            val response = request.executeString()
            return ContentRepository.parseVideoPage(response)
        } catch (error: Exception) {
            if (error is CancellationException) throw error
            CrashLogger.error(
                "PortalNoteRepository",
                "requestVideoCursorPage failed route=${route.path}",
                error
            )
            throw error
        }
    }
}
