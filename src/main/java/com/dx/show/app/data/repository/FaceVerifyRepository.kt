/*
 * Runs real-name face verification over HTTP. startCertify checks its inputs and a local attempt
 * limit, then posts the name, ID number and device info and returns the certify ID.
 * fetchVerifyResult posts that ID to get the outcome. Both run on the IO dispatcher and parse the
 * JSON body through Gson type tokens. isRealNameVerified reads the user profile instead.
 */
package com.dx.show.app.data.repository

import app.error.AppException
import app.init.ApplicationHolder
import com.dx.show.app.core.util.AppParamConfigManager
import com.dx.show.app.core.util.RealNameAttemptLimiter
import com.dx.show.app.data.model.entities.parseApiData
import com.dx.show.app.data.model.entities.requireData
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.network.RealNameAuthRoutes
import app.resources.StringIds
import rxhttp.wrapper.param.RxHttp

/**
 * 实人认证仓储。
 */
object FaceVerifyRepository {
    /**
     * A blank certifyId throws before any request is sent.
     */
    suspend fun fetchVerifyResult(certifyId: String): FaceVerifyResult = withContext(Dispatchers.IO) {
        if (certifyId.isBlank()) {
            throw IllegalArgumentException("CertifyId 不能为空")
        }
        val raw = RxHttp.postJson(RealNameAuthRoutes.realNameResult.url)
            .add("certifyId", certifyId)
            .executeString()
        // The TypeToken subclass keeps the generic type for Gson. The same message is passed to
        // both parsing and requireData.
        parseApiData<FaceVerifyResult>(
            raw,
            "确认身份认证结果失败",
            FaceVerifyResultType().type,
        ).requireData("确认身份认证结果失败")
    }

    suspend fun startCertify(
        realName: String,
        idCard: String,
        metaInfo: String,
    ): String = withContext(Dispatchers.IO) {
        if (realName.isBlank()) {
            throw IllegalArgumentException("真实姓名不能为空")
        }
        if (idCard.isBlank()) {
            throw IllegalArgumentException("身份证号码不能为空")
        }
        if (metaInfo.isBlank()) {
            throw IllegalArgumentException("实人认证设备信息不能为空")
        }
        val remoteLimit = AppParamConfigManager.instance.snapshot.authenticationNumber
        // The limit comes from the remote config snapshot. Because the limiter is checked before
        // the request, a refused attempt never reaches the server.
        if (!attemptStore.tryAcquireAttempt(remoteLimit)) {
            // 超过认证次数限制时不再发起认证请求。
            throw AppException(
                "-1",
                ApplicationHolder.getApplication().getString(StringIds.realNameAttemptLimitExceeded)
            )
        }

        val raw = RxHttp.postJson(RealNameAuthRoutes.realNameInit.url)
            .add("realName", realName)
            .add("idCard", idCard)
            .add("metaInfo", metaInfo)
            .executeString()
        val result = parseApiData<FaceVerifyInitData>(
            raw,
            "发起身份认证失败",
            CertifyResultType().type,
        ).requireData("发起身份认证失败")

        // The returned ID is trimmed. A blank ID raises AppException rather than being returned.
        result.certifyId.trim().ifBlank {
            throw AppException("-1", "认证服务未返回 CertifyId")
        }
    }

    /**
     * 判断当前用户是否已完成实名认证。
     */
    suspend fun isRealNameVerified(): Boolean {
        // Only status 1 counts as verified; any other value returns false.
        return UserRepository.getUserInfo().realNameStatus == REAL_NAME_STATUS_VERIFIED
    }

    private class FaceVerifyResultType : TypeToken<FaceVerifyResult>()
    private class CertifyResultType : TypeToken<FaceVerifyInitData>()

    private const val REAL_NAME_STATUS_VERIFIED: Int = 1
    /**
     * Built lazily because it needs the application instance, which is fetched only on first use.
     */
    private val attemptStore: RealNameAttemptLimiter by lazy {
        RealNameAttemptLimiter(ApplicationHolder.getApplication())
    }
}
