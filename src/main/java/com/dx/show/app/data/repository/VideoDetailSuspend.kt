/*
 * Fetches one video's detail by id and parses the response with
 * ContentRepository.parseVideoDetail. Errors are logged and rethrown, and the id is sent as given
 * without any check.
 */
package com.dx.show.app.data.repository

import com.dx.show.app.data.model.entities.UserVideoVO
import app.logging.CrashLogger
import app.network.UserMomentVideoRoutes
import rxhttp.wrapper.param.RxHttp
import java.util.concurrent.CancellationException

suspend fun videoDetailSuspend(videoId: Long): UserVideoVO = try {
    val response = RxHttp.get(UserMomentVideoRoutes.userVideoDetail.url)
        .add("id", videoId)
        .executeString()
    ContentRepository.parseVideoDetail(response)
} catch (cancellationException: CancellationException) {
    throw cancellationException
} catch (exception: Exception) {
    CrashLogger.error("PortalNoteRepository", "requestShortVideoDetail failed", exception)
    throw exception
}
