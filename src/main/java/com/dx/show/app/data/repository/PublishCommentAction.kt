/*
 * Validates a comment request, then posts it as JSON inside SessionHolder.runWithVerification and
 * returns the comment parsed from the response data, which may be null.
 */
package com.dx.show.app.data.repository

import com.dx.show.app.data.model.entities.ContentCommentVO
import com.dx.show.app.data.model.entities.PublishCommentRequest
import com.dx.show.app.data.model.entities.parseApiData
import app.logging.GsonUtils
import app.network.Route
import app.network.SessionHolder
import com.google.gson.reflect.TypeToken
import rxhttp.wrapper.param.RxHttp

@PublishedApi
internal class PublishCommentAction(
  private val request: PublishCommentRequest,
  private val route: Route,
  private val errorMessage: String
) {
  suspend operator fun invoke(): ContentCommentVO? {
    // Both checks run before the session call, so an id of 0 or blank text throws
    // IllegalArgumentException without any network request.
    if (request.contentId <= 0L) {
      throw IllegalArgumentException("内容信息异常")
    }
    if (request.content.isBlank()) {
      throw IllegalArgumentException("评论内容不能为空")
    }

    return SessionHolder.runWithVerification {
      val responseBody = RxHttp.postJson(route.path)
        .addAll(GsonUtils.sharedGson.toJsonTree(request).asJsonObject)
        .executeString()
      val type = object : TypeToken<ContentCommentVO>() {}.type
      responseBody.parseApiData<ContentCommentVO>(errorMessage, type).data
    }
  }
}
