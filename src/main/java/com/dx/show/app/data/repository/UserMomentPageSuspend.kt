/*
 * Loads one page of a user's moments, with a fixed page size of 20. The user id is trimmed and
 * checked before any request is built. Cursor parameters are added by
 * ContentRepository.addCursorParams, and the raw response is parsed by
 * ContentRepository.parseMomentPage.
 */
package com.dx.show.app.data.repository

import com.dx.show.app.data.model.entities.CursorPageVO
import com.dx.show.app.data.model.entities.UserMomentVO
import app.logging.CrashLogger
import app.network.UserMomentVideoRoutes
import rxhttp.wrapper.param.RxHttp
import java.util.concurrent.CancellationException

suspend fun userMomentPageSuspend(
    userId: String,
    cursorTime: String?,
    cursorId: Long?
): CursorPageVO<UserMomentVO> {
    // An id of "  " trims to empty, so require throws IllegalArgumentException before the try and
    // nothing is logged.
    val safeUserId = userId.trim()
    require(safeUserId.isNotBlank()) { "用户 ID 不能为空" }
    return try {
        val request = RxHttp.get(UserMomentVideoRoutes.userMomentMine.url)
            .add("userId", safeUserId).add("size", 20)
        ContentRepository.addCursorParams(request, cursorTime, cursorId)
        ContentRepository.parseMomentPage(request.executeString())
    } catch (cancellationException: CancellationException) {
        throw cancellationException
    } catch (exception: Exception) {
        CrashLogger.error("PortalNoteRepository", "requestUserMomentCursorPage failed", exception)
        throw exception
    }
}
