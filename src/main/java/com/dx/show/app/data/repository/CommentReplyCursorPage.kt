/*
 * Fetches one page of replies to a comment. The trimmed comment id and a fixed size of 20 go out
 * as GET query parameters, the cursor pair is added only when both halves are present, and the raw
 * response text is parsed by ContentRepository.parseCommentPage. Failures other than cancellation
 * are logged and then rethrown.
 */
package com.dx.show.app.data.repository

import com.dx.show.app.data.model.entities.ContentCommentVO
import com.dx.show.app.data.model.entities.CursorPageVO
import java.util.concurrent.CancellationException
import app.logging.CrashLogger
import app.network.Route
import rxhttp.wrapper.param.RxHttp

internal class CommentReplyCursorPage(
    private val commentId: String,
    private val route: Route,
    private val cursorTime: String?,
    private val cursorId: Long?,
) {
    suspend operator fun invoke(): CursorPageVO<ContentCommentVO> {
        val normalizedCommentId = commentId.trim()
        // This check runs before the try, so a blank id fails with IllegalArgumentException and is
        // never logged.
        require(normalizedCommentId.isNotBlank()) { "评论信息异常" }
        return try {
            val builder = RxHttp.get(route.fullUrl)
                .add("commentId", normalizedCommentId)
                .add("size", 20)
            if (!cursorTime.isNullOrBlank() && cursorId != null) {
                builder.add("cursorTime", cursorTime).add("cursorId", cursorId)
            }
            val raw = builder.executeString()
            ContentRepository.parseCommentPage(raw)
        } catch (e: Exception) {
            // Cancellation is rethrown before logging, so a cancelled coroutine is not recorded as
            // an error.
            if (e is CancellationException) {
                throw e
            }
            CrashLogger.error("PortalNoteRepository", "requestCommentReplyCursorPage failed route=${route.path}", e)
            throw e
        }
    }
}
