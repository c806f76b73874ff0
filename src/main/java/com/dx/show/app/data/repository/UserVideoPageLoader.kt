/*
 * Requests one page with size 10 of a given user's videos from the userVideoMine route, adds the
 * optional cursor, and parses the body into a page of UserVideoVO. Failures are logged and
 * rethrown.
 */
package com.dx.show.app.data.repository

import com.dx.show.app.data.model.entities.CursorPageVO
import com.dx.show.app.data.model.entities.UserVideoVO
import app.logging.CrashLogger
import app.network.UserMomentVideoRoutes
import java.util.concurrent.CancellationException
import rxhttp.wrapper.param.RxHttp

/**
 * [UserVideoPageLoader] 目的：加载用户视频page 数据。
 **/
internal class UserVideoPageLoader(
    private val userId: String,
    private val cursorTime: String?,
    private val cursorId: Long?
) {
    suspend operator fun invoke(): CursorPageVO<UserVideoVO> {
        val safeUserId = userId.trim()
        // This check runs before the try. A blank id such as "  " therefore fails with
        // IllegalArgumentException, is not logged, and sends no request.
        require(safeUserId.isNotBlank()) { "用户 ID 不能为空" }
        try {
            val request = RxHttp.get(UserMomentVideoRoutes.userVideoMine.fullUrl)
                .add("userId", safeUserId)
                .add("size", 10)
            ContentRepository.addCursorParams(request, cursorTime, cursorId)
            return ContentRepository.parseVideoPage(request.executeString())
        } catch (error: Exception) {
            // Coroutine cancellation is rethrown without logging. Other errors are logged and then
            // rethrown, so the caller still sees the failure.
            if (error is CancellationException) throw error
            CrashLogger.error("PortalNoteRepository", "requestUserVideoCursorPage failed", error)
            throw error
        }
    }
}
