/*
 * Requests upload credentials and media info from VOD routes over HTTP, running each call on the
 * IO dispatcher. Each method posts a JSON body, reads the reply as a string, and parses it into an
 * API wrapper using a Gson type token. Video upload create and refresh check the wrapper
 * themselves: an explicit rejection or missing data is logged as a warning and then thrown as an
 * AppException. The image and info calls leave those checks to requireData. Only the image upload
 * call runs inside SessionHolder.runWithVerification.
 */
package com.dx.show.app.data.repository

import com.dx.show.app.data.model.entities.AliyunUploadCredential
import com.dx.show.app.data.model.entities.CreateUploadImageDTO
import com.dx.show.app.data.model.entities.CreateUploadVideoDTO
import com.dx.show.app.data.model.entities.MediaVideoUploadVO
import com.dx.show.app.data.model.entities.VodImageInfoVO
import com.dx.show.app.data.model.entities.VodPlayInfoVO
import com.dx.show.app.data.model.entities.parseApiData
import com.dx.show.app.data.model.entities.parseApiResponse
import com.dx.show.app.data.model.entities.requireData
import com.google.gson.reflect.TypeToken
import app.error.AppException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.logging.CrashLogger
import app.logging.GsonUtils
import app.network.SessionHolder
import app.network.VodResourceRoutes
import rxhttp.wrapper.param.RxHttp

object UploadRepository {

    /**
     * The dto is turned into a JSON tree and its fields are added as top-level body entries. The
     * operation string serves as both the log label and the fallback error text.
     */
    suspend fun createVideoUpload(dto: CreateUploadVideoDTO): MediaVideoUploadVO =
        withContext(Dispatchers.IO) {
            val response = RxHttp.postJson(VodResourceRoutes.mediaUploadVideo.url)
                .addAll(GsonUtils.sharedGson.toJsonTree(dto).asJsonObject)
                .executeString()
            val apiResponse = parseApiResponse<MediaVideoUploadVO>(
                response,
                "获取视频上传凭证失败",
                MediaVideoUploadTypeToken().type,
            )
            // An explicit success == false is a business rejection carrying the server's code and message
            if (apiResponse.success == false) {
                CrashLogger.warn(
                    "MediaApiResponse",
                    "business rejected: operation=获取视频上传凭证失败, code=" + apiResponse.code,
                )
                // A missing code falls back to -1 and a missing msg to the operation text, so a
                // rejection without either still reaches the factory with -1.
                throw AppException.FACTORY.create(apiResponse.code ?: -1, apiResponse.msg ?: "获取视频上传凭证失败")
            }
            // This is reached when success is true or null. Null data still throws with code
            // string "-1", so callers never receive null.
            apiResponse.data ?: run {
                CrashLogger.warn("MediaApiResponse", "required data missing: operation=" + "获取视频上传凭证失败")
                throw AppException("-1", "获取视频上传凭证失败")
            }
        }

    suspend fun createImageUpload(dto: CreateUploadImageDTO): AliyunUploadCredential =
        withContext(Dispatchers.IO) {
            // The HTTP request and the credential parsing form one block handed to
            // runWithVerification, and the block's result is returned as the credential.
            SessionHolder.runWithVerification {
                val response = RxHttp.postJson(VodResourceRoutes.vodUploadImage.url)
                    .addAll(GsonUtils.sharedGson.toJsonTree(dto).asJsonObject)
                    .executeString()
                parseUploadCredential(response, "获取图片上传凭证失败")
            }
        }

    suspend fun fetchImageInfo(imageId: String): VodImageInfoVO =
        withContext(Dispatchers.IO) {
            // Only the image id is sent. Success and data checks are left to parseApiData and
            // requireData, with the operation text as the error message.
            val response = RxHttp.postJson(VodResourceRoutes.vodImageInfo.url)
                .add("imageId", imageId)
                .executeString()
            parseApiData<VodImageInfoVO>(
                response,
                "获取图片信息失败",
                VodImageInfoTypeToken().type,
            ).requireData("获取图片信息失败")
        }

    suspend fun fetchPlayInfo(videoId: String): VodPlayInfoVO =
        withContext(Dispatchers.IO) {
            val response = RxHttp.postJson(VodResourceRoutes.vodPlayInfo.url)
                .add("videoId", videoId)
                .executeString()
            parseApiData<VodPlayInfoVO>(
                response,
                "获取视频播放信息失败",
                VodPlayInfoTypeToken().type,
            ).requireData("获取视频播放信息失败")
        }

    /**
     * Turns a raw body into a credential, using the given operation as the error text. It is
     * internal rather than private, and createImageUpload calls it.
     */
    internal fun parseUploadCredential(
        body: String,
        operation: String,
    ): AliyunUploadCredential {
        val response = parseApiData<AliyunUploadCredential>(
            body,
            operation,
            UploadCredentialTypeToken().type,
        )
        return response.requireData(operation)
    }

    /**
     * Handles rejection and missing data the same way as createVideoUpload, but sends only the
     * media id and uses its own operation text.
     */
    suspend fun refreshVideoUpload(mediaId: String): MediaVideoUploadVO =
        withContext(Dispatchers.IO) {
            val response = RxHttp.postJson(VodResourceRoutes.mediaUploadRefresh.url)
                .add("mediaId", mediaId)
                .executeString()
            val apiResponse = parseApiResponse<MediaVideoUploadVO>(
                response,
                "刷新视频上传凭证失败",
                RefreshVideoUploadTypeToken().type,
            )
            // An explicit success == false is a business rejection carrying the server's code and message
            if (apiResponse.success == false) {
                CrashLogger.warn(
                    "MediaApiResponse",
                    "business rejected: operation=刷新视频上传凭证失败, code=" + apiResponse.code,
                )
                throw AppException.FACTORY.create(apiResponse.code ?: -1, apiResponse.msg ?: "刷新视频上传凭证失败")
            }
            apiResponse.data ?: run {
                CrashLogger.warn("MediaApiResponse", "required data missing: operation=" + "刷新视频上传凭证失败")
                throw AppException("-1", "刷新视频上传凭证失败")
            }
        }

    /**
     * Subclassing TypeToken keeps the generic argument readable at runtime. The create and refresh
     * tokens capture the same type.
     */
    private class MediaVideoUploadTypeToken : TypeToken<MediaVideoUploadVO>()

    private class UploadCredentialTypeToken : TypeToken<AliyunUploadCredential>()

    private class VodImageInfoTypeToken : TypeToken<VodImageInfoVO>()

    private class VodPlayInfoTypeToken : TypeToken<VodPlayInfoVO>()

    private class RefreshVideoUploadTypeToken : TypeToken<MediaVideoUploadVO>()
}
