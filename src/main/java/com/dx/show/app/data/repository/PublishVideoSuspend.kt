/*
 * Publishes a video by posting the request as JSON and returning the created UserVideoVO. The
 * request object is turned into a Gson JSON tree and its fields are added as body entries. The raw
 * response string is parsed by parseApiResponse using the UserVideoVO type token. The result is
 * then checked twice, for business rejection and for missing data, and each check logs a warning
 * before throwing.
 */
package com.dx.show.app.data.repository

import com.dx.show.app.data.model.entities.ApiResponse
import com.dx.show.app.data.model.entities.PublishVideoRequest
import com.dx.show.app.data.model.entities.UserVideoVO
import com.dx.show.app.data.model.entities.parseApiResponse
import app.error.AppException
import app.logging.CrashLogger
import app.logging.GsonUtils
import app.network.UserMomentVideoRoutes
import rxhttp.wrapper.param.RxHttp

suspend fun publishVideoSuspend(
    request: PublishVideoRequest,
    errorMessage: String
): UserVideoVO {
    val response: ApiResponse<UserVideoVO> = parseApiResponse(
        RxHttp.postJson(UserMomentVideoRoutes.userVideoPublish.url)
            .addAll(GsonUtils.getSharedGson().toJsonTree(request).asJsonObject)
            .executeString(),
        errorMessage,
        UserVideoTypeToken().type
    )
    // Only an explicit false counts as rejection, so a null success flag passes on to the data
    // check. The code falls back to -1 and the message falls back to errorMessage.
    if (response.success == false) {
        CrashLogger.warn(
            "MediaApiResponse",
            "business rejected: operation=$errorMessage, code=${response.code}"
        )
        throw AppException.FACTORY.create(response.code ?: -1, response.msg ?: errorMessage)
    }
    val data = response.data
    // A successful response with no data still fails, using code "-1" and the caller's
    // errorMessage.
    if (data == null) {
        CrashLogger.warn("MediaApiResponse", "required data missing: operation=$errorMessage")
        throw AppException("-1", errorMessage)
    }
    return data
}
