/*
 * Fetches one page of comments on a moment. It trims and checks the id, then builds a GET with a
 * fixed size and an optional cursor. ContentRepository.parseMomentCommentPage turns the body into
 * a cursor page, and failures are logged before being rethrown.
 */
package com.dx.show.app.data.repository

import com.dx.show.app.data.model.entities.CursorPageVO
import com.dx.show.app.data.model.entities.MomentCommentItemVO
import app.logging.CrashLogger
import app.network.UserMomentVideoRoutes
import java.util.concurrent.CancellationException
import rxhttp.wrapper.param.RxHttp

/**
 * 动态评论的游标分页加载器。
 *
 * @param momentId 动态 id（去掉首尾空白后不能为空）
 * @param cursorId 游标 id（为 null 时不传）
 */
internal class MomentCommentPageFetcher(
    private val momentId: String,
    private val cursorId: Long?,
) {
    /**
     * 拉一页动态评论，每页 20 条。
     */
    suspend operator fun invoke(): CursorPageVO<MomentCommentItemVO> {
        val trimmedId = momentId.trim()
        // A blank id throws IllegalArgumentException here, before the try, so it is never logged.
        require(trimmedId.isNotBlank()) { "动态信息异常" }
        return try {
            val request = RxHttp.get(UserMomentVideoRoutes.userMomentCommentAll.url)
                .add("momentId", trimmedId)
                .add("size", 20)
            cursorId?.let { request.add("cursorId", it) }
            ContentRepository.parseMomentCommentPage(request.executeString())
        } catch (cause: Exception) {
            // Cancellation is rethrown unchanged so that coroutine cancellation is not logged as
            // an error.
            if (cause is CancellationException) throw cause
            CrashLogger.error("PortalNoteRepository", "requestMomentAllCommentCursorPage failed", cause)
            throw cause
        }
    }
}
