/*
 * Fetches one page of moments from a route chosen by the caller, with a fixed size of 20. The
 * cursor parameters are added only as a complete pair. ContentRepository.parseMomentPage converts
 * the response, and any failure other than cancellation is logged with the route path and
 * rethrown.
 */
package com.dx.show.app.data.repository

import com.dx.show.app.data.model.entities.CursorPageVO
import com.dx.show.app.data.model.entities.UserMomentVO
import app.logging.CrashLogger
import app.network.Route
import java.util.concurrent.CancellationException
import rxhttp.wrapper.param.RxHttp

/**
 * 动态的游标分页加载器，每页 20 条。
 *
 * @param route 目标动态端点
 * @param cursorTime 游标时间
 * @param cursorId 游标 id
 */
internal class UserMomentPageFetcher(
    private val route: Route,
    private val cursorTime: String?,
    private val cursorId: Long?,
) {
    suspend operator fun invoke(): CursorPageVO<UserMomentVO> {
        return try {
            val request = RxHttp.get(route.getFullUrl())
                .add("size", 20)
            // 游标字段只在 cursorTime 非空白且 cursorId 存在时一起传
            if (!cursorTime.isNullOrBlank() && cursorId != null) {
                // For example, a non-blank cursorTime with a null cursorId sends only size, the
                // same request as when no cursor is given.
                request.add("cursorTime", cursorTime)
                    .add("cursorId", cursorId)
            }
            ContentRepository.parseMomentPage(request.executeString())
        } catch (cause: Exception) {
            // Cancellation passes through without being logged.
            if (cause is CancellationException) throw cause
            CrashLogger.error(
                "PortalNoteRepository",
                "requestMomentCursorPage failed route=${route.path}",
                cause,
            )
            throw cause
        }
    }
}
