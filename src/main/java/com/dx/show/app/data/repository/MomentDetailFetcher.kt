/*
 * Fetches one moment's detail with a GET carrying its id and hands the response text to
 * ContentRepository.parseMomentDetail, logging and then rethrowing any failure.
 */
package com.dx.show.app.data.repository

import com.dx.show.app.data.model.entities.UserMomentVO
import app.logging.CrashLogger
import app.network.UserMomentVideoRoutes
import rxhttp.wrapper.param.RxHttp
import java.util.concurrent.CancellationException

/** 拉取笔记详情。 */
@PublishedApi
internal class MomentDetailFetcher(private val id: Long) {
  suspend operator fun invoke(): UserMomentVO {
    return try {
      val json = RxHttp.get(UserMomentVideoRoutes.userMomentDetail.path)
        .add("id", id)
        .executeString()
      ContentRepository.parseMomentDetail(json)
    } catch (error: Exception) {
      // Cancellation is rethrown before logging, so a cancelled coroutine is not reported through
      // CrashLogger.
      if (error is CancellationException) throw error
      CrashLogger.error("PortalNoteRepository", "requestMomentDetail failed", error)
      throw error
    }
  }
}
