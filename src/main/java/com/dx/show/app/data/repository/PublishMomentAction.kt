/*
 * Serializes a new moment to a JSON body, posts it inside SessionHolder.runWithVerification and
 * returns the moment parsed from the response.
 */
package com.dx.show.app.data.repository

import com.dx.show.app.data.model.entities.PublishMomentRequest
import com.dx.show.app.data.model.entities.UserMomentVO
import com.dx.show.app.data.model.entities.parseApiData
import com.dx.show.app.data.model.entities.requireData
import app.logging.GsonUtils
import app.network.SessionHolder
import app.network.UserMomentVideoRoutes
import com.google.gson.reflect.TypeToken
import rxhttp.wrapper.param.RxHttp

@PublishedApi
internal class PublishMomentAction(
  private val request: PublishMomentRequest,
  private val errorMessage: String
) {
  suspend operator fun invoke(): UserMomentVO = SessionHolder.runWithVerification {
    val response = RxHttp.postJson(UserMomentVideoRoutes.userMomentPublish.path)
      .addAll(GsonUtils.sharedGson.toJsonTree(request).asJsonObject)
      .executeString()
    // requireData turns the parsed response into the non-null UserMomentVO the return type
    // demands, with errorMessage passed to both steps.
    response.parseApiData<UserMomentVO>(
      errorMessage,
      object : TypeToken<UserMomentVO>() {}.type
    ).requireData(errorMessage)
  }
}
