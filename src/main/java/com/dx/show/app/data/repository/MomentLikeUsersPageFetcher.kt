/*
 * Requests one page of users who liked a moment, twenty per page, and parses the response text
 * with ContentRepository.parseLikeUserPage; failures other than cancellation are logged and
 * rethrown.
 */
package com.dx.show.app.data.repository

import com.dx.show.app.data.model.entities.ContentUserVO
import com.dx.show.app.data.model.entities.CursorPageVO
import app.logging.CrashLogger
import app.network.UserMomentVideoRoutes
import rxhttp.wrapper.param.RxHttp
import java.util.concurrent.CancellationException

/** 请求笔记点赞用户列表分页。 */
@PublishedApi
internal class MomentLikeUsersPageFetcher(
  private val momentId: Long,
  private val cursorTime: String?,
  private val cursorId: Long?
) {
  suspend operator fun invoke(): CursorPageVO<ContentUserVO> {
    return try {
      val request = RxHttp.get(UserMomentVideoRoutes.userMomentLikeUsers.path)
        .add("momentId", momentId)
        .add("size", 20)
      // The cursor is sent only as a pair with a non-blank time, so a time of " " with id 5, or a
      // time with a null id, sends no cursor at all.
      if (!cursorTime.isNullOrBlank() && cursorId != null) {
        request.add("cursorTime", cursorTime).add("cursorId", cursorId)
      }
      val json = request.executeString()
      ContentRepository.parseLikeUserPage(json)
    } catch (error: Exception) {
      if (error is CancellationException) throw error
      CrashLogger.error("PortalNoteRepository", "requestMomentLikeUserCursorPage failed", error)
      throw error
    }
  }
}
