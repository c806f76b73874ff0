/*
 * Fetches the video upload channel, checks upload eligibility, and runs a Tencent upload request
 * and confirm exchange with the backend. Each call does a blocking RxHttp request on the IO
 * dispatcher. It parses the JSON string into ApiResponse with a Gson TypeToken, then checks the
 * business result. Rejections are logged through CrashLogger and thrown as AppException, except a
 * missing provider, which is thrown as IllegalStateException.
 */
package com.dx.show.app.data.repository

import app.error.AppException
import app.logging.CrashLogger
import app.logging.GsonUtils
import app.network.SessionHolder
import app.network.VodResourceRoutes
import com.dx.show.app.data.model.entities.ApiResponse
import com.dx.show.app.data.model.entities.MediaUploadConfig
import com.dx.show.app.data.model.entities.TencentUploadConfirmation
import com.dx.show.app.data.model.entities.TencentUploadParameters
import com.dx.show.app.data.model.entities.TencentUploadRequest
import com.dx.show.app.data.model.entities.UploadProvider
import com.dx.show.app.data.model.entities.parseApiResponse
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import rxhttp.wrapper.param.RxHttp

/**
 * A singleton with no fields, so concurrent coroutines share no mutable state; only confirmUpload
 * and requestUpload override TencentUploadRepository.
 */
object MediaUploadRepositoryImpl : TencentUploadRepository {

    override suspend fun confirmUpload(uploadId: String): TencentUploadConfirmation = withContext(Dispatchers.IO) {
        // The anonymous TypeToken subclass keeps the generic argument at runtime, so
        // parseApiResponse can build ApiResponse<TencentUploadConfirmation> instead of an erased
        // type.
        val type = object : TypeToken<TencentUploadConfirmation>() {}.type
        val response: ApiResponse<TencentUploadConfirmation> = parseApiResponse(
            RxHttp.postJson(VodResourceRoutes.tencentVodConfirm.url)
                .add("uploadId", uploadId)
                .executeString(),
            "确认腾讯上传失败",
            type
        )
        // Comparing to false means a null success flag is not treated as a rejection; only an
        // explicit false throws here.
        if (response.success == false) {
            CrashLogger.warn("MediaApiResponse", "business rejected: operation=确认腾讯上传失败, code=${response.code}")
            // The server code and msg are passed on when present; a missing code becomes -1 and a
            // missing msg falls back to the operation text.
            throw AppException.FACTORY.create(response.code ?: -1, response.msg ?: "确认腾讯上传失败")
        }
        val data = response.data
        // A non-rejected response with no payload still fails, because the return type is
        // non-null.
        if (data == null) {
            CrashLogger.warn("MediaApiResponse", "required data missing: operation=确认腾讯上传失败")
            throw AppException("-1", "确认腾讯上传失败")
        }
        data
    }

    override suspend fun requestUpload(request: TencentUploadRequest): TencentUploadParameters = withContext(Dispatchers.IO) {
        // Only this request runs inside SessionHolder.runWithVerification; the block's last
        // expression, data, is its result.
        SessionHolder.runWithVerification {
            val type = object : TypeToken<TencentUploadParameters>() {}.type
            // The request is serialized with the shared Gson, and its top-level fields become the
            // posted JSON body; asJsonObject throws if the tree is not an object.
            val response: ApiResponse<TencentUploadParameters> = parseApiResponse(
                RxHttp.postJson(VodResourceRoutes.tencentVodUpload.url)
                    .addAll(
                        GsonUtils.getSharedGson().toJsonTree(request).asJsonObject
                    )
                    .executeString(),
                "申请腾讯上传会话失败",
                type
            )
            if (response.success == false) {
                CrashLogger.warn("MediaApiResponse", "business rejected: operation=申请腾讯上传会话失败, code=${response.code}")
                throw AppException.FACTORY.create(response.code ?: -1, response.msg ?: "申请腾讯上传会话失败")
            }
            val data = response.data
            if (data == null) {
                CrashLogger.warn("MediaApiResponse", "required data missing: operation=申请腾讯上传会话失败")
                throw AppException("-1", "申请腾讯上传会话失败")
            }
            data
        }
    }

    /**
     * 【校验发布资格】
     * 按内容类型向服务端校验当前用户的发布资格
     */
    suspend fun checkUploadEntry(contentType: Int) = withContext(Dispatchers.IO) {
        val type = object : TypeToken<Boolean>() {}.type
        val response = RxHttp.get(VodResourceRoutes.vodUploadCheck.url)
            .add("contentType", contentType)
            .executeString()
        val result: ApiResponse<Boolean> = parseApiResponse(response, "校验发布资格失败", type)
        
        // 校验业务层面的 true/false 断言
        if (result.success == false || result.data != true) {
            CrashLogger.warn("MediaUploadRepository", "upload entry rejected: contentType=$contentType, code=${result.code}")
            throw AppException.FACTORY.create(result.code ?: -1, result.msg ?: "校验发布资格失败")
        }
    }

    /**
     * 【获取上传服务商定义】
     * 请求服务端获得当前环境应使用的视频上传通道
     */
    suspend fun fetchUploadProvider(): UploadProvider = withContext(Dispatchers.IO) {
        val type = object : TypeToken<MediaUploadConfig>() {}.type
        val response = RxHttp.get(VodResourceRoutes.vodConfig.url)
            .executeString()
            
        val result: ApiResponse<MediaUploadConfig> = parseApiResponse(response, "获取上传厂商失败", type)
        if (result.success == false) {
            CrashLogger.warn("MediaApiResponse", "business rejected: operation=获取上传厂商失败, code=${result.code}")
            throw AppException.FACTORY.create(result.code ?: -1, result.msg ?: "获取上传厂商失败")
        }
        val data = result.data
        if (data == null) {
            CrashLogger.warn("MediaApiResponse", "required data missing: operation=获取上传厂商失败")
            throw AppException("-1", "获取上传厂商失败")
        }
        // A null provider is treated as a configuration fault rather than a server rejection, so
        // it is logged as an error rather than a warning.
        val provider = data.provider
            
        // 未返回厂商时视为配置不可用
        if (provider == null) {
            val error = IllegalStateException("上传厂商配置不可用")
            CrashLogger.error("MediaUploadRepository", "Unknown upload provider", error)
            throw error
        }
        provider
    }
}
