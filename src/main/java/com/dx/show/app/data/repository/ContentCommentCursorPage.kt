/*
 * Fetches one page of comments on a content item, with a fixed size of 20. The caller chooses the
 * query parameter name for the id through contentIdName, so the same request shape serves
 * different content kinds. Failures other than cancellation are logged and then rethrown.
 */
package com.dx.show.app.data.repository

import com.dx.show.app.data.model.entities.ContentCommentVO
import com.dx.show.app.data.model.entities.CursorPageVO
import java.util.concurrent.CancellationException
import app.logging.CrashLogger
import app.network.Route
import rxhttp.wrapper.param.RxHttp

internal class ContentCommentCursorPage(
    private val contentId: String,
    private val route: Route,
    private val contentIdName: String,
    private val cursorTime: String?,
    private val cursorId: Long?,
) {
    suspend operator fun invoke(): CursorPageVO<ContentCommentVO> {
        val normalizedContentId = contentId.trim()
        require(normalizedContentId.isNotBlank()) { "内容信息异常" }
        return try {
            val builder = RxHttp.get(route.fullUrl)
                .add(contentIdName, normalizedContentId)
                .add("size", 20)
            // Both cursor values are sent only when both are usable; for example, cursorTime ""
            // with cursorId 5 sends neither of them.
            if (!cursorTime.isNullOrBlank() && cursorId != null) {
                builder.add("cursorTime", cursorTime).add("cursorId", cursorId)
            }
            val raw = builder.executeString()
            ContentRepository.parseCommentPage(raw)
        } catch (e: Exception) {
            if (e is CancellationException) {
                throw e
            }
            CrashLogger.error("PortalNoteRepository", "requestCommentCursorPage failed route=${route.path}", e)
            throw e
        }
    }
}
