package com.dx.show.app.data.repository

import app.common.Sm2Util
import app.error.ApiErrorCode
import app.error.AppException
import app.init.ApplicationHolder
import app.logging.CrashLogger
import app.logging.GsonUtils
import app.net.Placeholder
import app.network.AuthEndpoints
import app.network.UserApi
import app.resources.AppResources
import ads.sdk.TrustAdsIdentity
import com.dx.show.app.core.util.PhoneNumberValidator
import com.dx.show.app.data.model.AuthGrantType
import com.dx.show.app.data.model.CacheConfig
import com.dx.show.app.data.model.WeChatLoginExchangeResult
import com.dx.show.app.data.model.entities.HumanVerificationChallenge
import com.dx.show.app.data.model.entities.HumanVerificationProof
import com.dx.show.app.data.model.entities.LoginResult
import com.dx.show.app.data.model.entities.hasValidSessionFields
import com.dx.show.app.data.model.entities.normalized
import com.dx.show.app.data.model.entities.parseApiData
import com.dx.show.app.data.model.entities.requireData
import com.dx.show.app.data.model.entities.ensureApiSuccess
import com.dx.show.app.data.model.entities.toSmsCodeQueryParameters
import com.dx.show.app.data.model.parseWeChatLoginResponse
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Response
import rxhttp.toAwait
import rxhttp.wrapper.param.RxHttp
import rxhttp.wrapper.parse.Parser

internal object AuthRepository {
    data class LoginParams(
        val grantType: AuthGrantType,
        val username: String = "",
        val mobile: String = "",
        val phoneCode: String = "",
        val code: String = "",
        val password: String = "",
        val refreshToken: String = "",
        val oneClickToken: String = ""
    )

    /**
     * Holds the login body as a JSON string, which is serialized again when cached, so the stored
     * value is JSON inside JSON.
     */
    data class CachedLoginRequest(
        val bodyParamsJson: String = ""
    )

    private class AppUserInfoType : TypeToken<AppUserInfo>()

    private class LoginResultType : TypeToken<LoginResult>()

    /**
     * Subclassing TypeToken keeps the List<String> element type available to Gson at runtime.
     */
    private class GrantTypeListType : TypeToken<List<String>>()

    private class HumanVerificationChallengeType : TypeToken<HumanVerificationChallenge>()

    suspend fun fetchAvailableGrantTypes(deviceId: String): Set<AuthGrantType> {
        val message = getResourceString(AppResources.login_failed)

        val rawGrantTypes = RxHttp.get(AuthEndpoints.grantTypes.url)
            .addHeader("X-DeviceId", deviceId)
            .toAwait<String>()
            .await()

        val grantTypes = requireData(
            rawGrantTypes.parseApiData<List<String>>(
                message,
                GrantTypeListType().type
            ),
            message
        )

        /**
         * Grant types the app does not recognize are dropped and duplicates collapse, so an empty
         * or fully unknown list yields an empty set.
         */
        return grantTypes
            .mapNotNull { AuthGrantType.fromAppGrantType(it) }
            .toSet()
    }

    suspend fun fetchUserInfo(
        tokenType: String,
        accessToken: String
    ): AirportRegion {
        return withContext(
            Dispatchers.IO
        ) {
            // The session token is passed in explicitly, e.g. tokenType "bearer" and accessToken
            // "abc" give the header "bearer abc".
            val response = RxHttp.get(UserApi.userInfo.url)
                .addHeader("X-Skip-Auth-Refresh", "true")
                .addHeader(
                    "Blade-Auth",
                    "$tokenType $accessToken"
                )
                .executeString()
            parseUserInfo(response)
        }
    }

    suspend fun fetchHumanVerificationChallenge(): HumanVerificationChallenge {
        return withContext(Dispatchers.IO) {
            try {
                val rawChallenge = RxHttp.get(AuthEndpoints.humanVerification.url)
                    .addHeader("X-Skip-Auth-Refresh", "true")
                    .executeString()
                // The error message is resolved only after the request returns.
                val message = getResourceString(AppResources.human_verification_failed)
                requireData(
                    rawChallenge.parseApiData<HumanVerificationChallenge>(
                        message,
                        HumanVerificationChallengeType().type
                    ),
                    message
                )
            } catch (exception: Exception) {
                // Cancellation is rethrown before logging so a cancelled coroutine is not recorded
                // as a request failure.
                if (exception is CancellationException) {
                    throw exception
                }
                CrashLogger.error(TAG, "requestHumanVerificationChallenge failed", exception)
                throw exception
            }
        }
    }

    suspend fun sendSmsCode(
        mobile: String,
        phoneCode: String,
        type: String,
        proof: HumanVerificationProof
    ) {
        withContext(Dispatchers.IO) {
            try {
                val rawResponse = RxHttp.get(AuthEndpoints.smsCode.url)
                    .addHeader("X-Skip-Auth-Refresh", "true")
                    .add("mobile", mobile)
                    .add("phoneCode", PhoneNumberValidator.normalizeCountryCode(phoneCode))
                    .add(
                        "type",
                        type
                    )
                    .apply {
                        // Verification proof fields are appended after mobile, phoneCode and type.
                        proof.toSmsCodeQueryParameters().forEach { (name, value) ->
                            add(name, value)
                        }
                    }
                    .executeString()
                checkSmsSendResponse(rawResponse)
            } catch (exception: Exception) {
                if (exception is CancellationException) {
                    throw exception
                }
                CrashLogger.error(TAG, "requestSmsCode failed", exception)
                throw exception
            }
        }
    }

    /**
     * A refresh-token login never touches the cached login request, so the body from the last
     * password, SMS or one-click login stays cached.
     */
    suspend fun loginWithRefreshToken(refreshToken: String): LoginResult {
        return withContext(Dispatchers.IO) {
            // A blank token fails before any device id lookup or network call.
            if (refreshToken.isBlank()) {
                throw AppException.FACTORY.create(ApiErrorCode.REFRESH_TOKEN_EMPTY.code)
            }
            // The device id lookup sits outside the try, so a failure there propagates without
            // being logged here.
            val deviceId = TrustAdsIdentity.fetchOpenId()
            val bodyParams =
                buildLoginParams(
                    LoginParams(
                        grantType = AuthGrantType.REFRESH_TOKEN,
                        refreshToken = refreshToken
                    )
                )
            try {
                postLogin(deviceId, bodyParams, skipAuthRefresh = true)
            } catch (exception: Exception) {
                if (exception is CancellationException) {
                    throw exception
                }
                CrashLogger.error(TAG, "requestLoginWithRefreshToken failed", exception)
                throw exception
            }
        }
    }

    suspend fun logout(authorization: String) {
        withContext(Dispatchers.IO) {
            try {
                // Fetching the device id inside the try means a failure to obtain it is logged
                // like a request failure.
                val deviceId = TrustAdsIdentity.fetchOpenId()
                val rawResponse = RxHttp.postForm(AuthEndpoints.logout.url)
                    .addHeader("X-Skip-Auth-Refresh", "true")
                    .addHeader("Blade-Auth", authorization)
                    .addHeader(
                        "X-DeviceId",
                        deviceId
                    )
                    .executeString()
                checkLogoutResponse(rawResponse)
            } catch (exception: Exception) {
                if (exception is CancellationException) {
                    throw exception
                }
                CrashLogger.error(TAG, "logout failed", exception)
                throw exception
            }
        }
    }

    /**
     * Not a suspend function and no dispatcher switch; the network call runs on the caller's
     * thread.
     */
    fun loginWithPassword(
        deviceId: String,
        mobile: String,
        password: String
    ): LoginResult {
        return requestLogin(
            deviceId = deviceId,
            params = LoginParams(
                grantType = AuthGrantType.PASSWORD,
                mobile = mobile,
                password = password
            )
        )
    }

    fun loginWithOneClickToken(
        oneClickToken: String,
        deviceId: String
    ): LoginResult {
        return try {
            requestLogin(
                deviceId = deviceId,
                params = LoginParams(
                    grantType = AuthGrantType.ONE_CLICK,
                    oneClickToken = oneClickToken
                )
            )
        } catch (exception: Exception) {
            if (exception is CancellationException) {
                throw exception
            }
            CrashLogger.error(TAG, "requestOneTapLogin failed", exception)
            throw exception
        }
    }

    fun loginWithSmsCode(
        deviceId: String,
        mobile: String,
        phoneCode: String,
        code: String
    ): LoginResult {
        return requestLogin(
            deviceId = deviceId,
            params = LoginParams(
                grantType = AuthGrantType.SMS,
                mobile = mobile,
                phoneCode = phoneCode,
                code = code
            )
        )
    }

    /**
     * The request body is cached only after postLogin returns a result with valid session fields;
     * a failed login leaves any earlier cached request in place. This call blocks on
     * executeString, so callers must already be off the main thread.
     */
    fun requestLogin(deviceId: String, params: LoginParams): LoginResult {
        return try {
            val bodyParams = buildLoginParams(params)
            val loginResult = postLogin(
                deviceId = deviceId,
                bodyParams = bodyParams,
                skipAuthRefresh = false
            )
            cacheLoginRequest(bodyParams)
            loginResult
        } catch (exception: Exception) {
            if (exception is CancellationException) {
                throw exception
            }
            CrashLogger.error(TAG, "requestLogin failed", exception)
            throw exception
        }
    }

    suspend fun bindWeChatPhone(
        deviceId: String,
        bindToken: String,
        phoneCode: String,
        mobile: String,
        code: String
    ): LoginResult {
        return try {
            val rawLoginResult = RxHttp.postJson(AuthEndpoints.bindPhone.url)
                .addHeader("X-DeviceId", deviceId)
                .addHeader("X-Skip-Auth-Refresh", "true")
                .add("bindToken", bindToken)
                .add("phoneCode", PhoneNumberValidator.normalizeCountryCode(phoneCode))
                .add("mobile", mobile)
                .add("code", code)
                .toAwait<String>()
                .await()
            // A successful phone bind clears the cached request body, since this login is not
            // built by buildLoginParams.
            parseLoginResult(rawLoginResult).also {
                clearCachedLoginRequest()
            }
        } catch (exception: Exception) {
            if (exception is CancellationException) {
                throw exception
            }
            CrashLogger.error(TAG, "bindWeChatPhone failed", exception)
            throw exception
        }
    }

    suspend fun loginWithWeChatCode(
        deviceId: String,
        code: String
    ): WeChatLoginExchangeResult {
        return try {
            RxHttp.postJson(AuthEndpoints.appToken.url)
                .addHeader("X-DeviceId", deviceId)
                .addHeader("X-Skip-Auth-Refresh", "true")
                .tag(Placeholder::class.java, Placeholder)
                .add("grantType", AuthGrantType.WECHAT.value)
                .add("wechatCode", code)
                .toAwait(WeChatLoginParser)
                .await()
                .also { result ->
                    if (result is WeChatLoginExchangeResult.Success) {
                        // Only a Success result clears the cached request; any other result keeps
                        // it.
                        clearCachedLoginRequest()
                    }
                }
        } catch (exception: Exception) {
            if (exception is CancellationException) {
                throw exception
            }
            CrashLogger.error(TAG, "requestWeChatLogin failed", exception)
            throw exception
        }
    }

    /**
     * Only non-blank fields reach the body, so a password login sends grantType, mobile and
     * password, and an SMS login sends grantType, mobile, phoneCode and code.
     */
    private fun buildLoginParams(params: LoginParams): JsonObject {
        return JsonObject().apply {
            addParamIfPresent("grantType", params.grantType.value)
            addParamIfPresent("mobile", params.mobile)
            // The country code is normalized only when present; a blank one is left out entirely.
            addParamIfPresent(
                "phoneCode",
                params.phoneCode.takeIf { it.isNotBlank() }
                    ?.let(PhoneNumberValidator::normalizeCountryCode)
                    .orEmpty()
            )
            addParamIfPresent("code", params.code)
            addParamIfPresent("password", encodePassword(params.password, params.grantType))
            addParamIfPresent("refreshToken", params.refreshToken)
            addParamIfPresent("oneClickToken", params.oneClickToken)
        }
    }

    // Blank values are left out of the request body.
    private fun JsonObject.addParamIfPresent(key: String, value: String) {
        if (value.isNotBlank()) {
            addProperty(key, value)
        }
    }

    // Only password grants send the password encrypted and hex-encoded.
    private fun encodePassword(password: String, grantType: AuthGrantType): String {
        // Any other grant type, or a blank password, passes through unchanged and is then dropped
        // by addParamIfPresent.
        if (password.isBlank() || grantType != AuthGrantType.PASSWORD) {
            return password
        }
        // A null result from encryption aborts the login instead of sending the password in plain
        // form.
        val encrypted = Sm2Util.encrypt(password)
            ?: throw IllegalStateException(getResourceString(AppResources.password_encrypt_failed))
        return Sm2Util.toHex(encrypted)
    }

    private fun postLogin(
        deviceId: String,
        bodyParams: JsonObject,
        skipAuthRefresh: Boolean
    ): LoginResult {
        val request = RxHttp.postJson(AuthEndpoints.appToken.url).apply {
            addHeader("X-DeviceId", deviceId)
            // Refresh-token logins mark the request so it is not itself handed to the auth-refresh
            // path; other logins leave the header off.
            if (skipAuthRefresh) {
                addHeader(
                    "X-Skip-Auth-Refresh",
                    "true"
                )
            }
            addAll(bodyParams)
        }
        return parseLoginResult(request.executeString())
    }

    private fun cacheLoginRequest(bodyParams: JsonObject) {
        CacheConfig.authLoginRequestJson = GsonUtils.toJson3(
            CachedLoginRequest(bodyParamsJson = bodyParams.toString())
        )
    }

    private fun clearCachedLoginRequest() {
        CacheConfig.authLoginRequestJson = ""
    }

    private fun parseUserInfo(response: String): AirportRegion {
        val message = getResourceString(AppResources.user_info_request_failed)
        return requireData(response.parseApiData<AppUserInfo>(message, AppUserInfoType().type), message)
            .toUserProfile()
    }

    private fun parseLoginResult(response: String): LoginResult {
        val message = getResourceString(AppResources.login_failed)
        val loginResult = requireData(
            response.parseApiData<LoginResult>(message, LoginResultType().type),
            message
        ).normalized()
        // Fields are normalized first, so the session check sees the normalized values; a result
        // that fails it is rejected with code "-1".
        if (!loginResult.hasValidSessionFields()) {
            throw AppException("-1", getResourceString(AppResources.login_session_invalid))
        }
        return loginResult
    }

    private fun checkLogoutResponse(response: String) {
        response
            .ensureApiSuccess(getResourceString(AppResources.logout_failed))
    }

    private fun checkSmsSendResponse(response: String) {
        response
            .ensureApiSuccess(getResourceString(AppResources.sms_code_send_failed))
    }

    private object WeChatLoginParser : Parser<WeChatLoginExchangeResult> {
        override fun onParse(response: Response): WeChatLoginExchangeResult {
            // use closes the response once parsing is done.
            return response.use {
                // A missing body becomes an empty string; the HTTP status is passed along so a
                // non-success response can still be turned into a result.
                val rawResponse = response.body?.string().orEmpty()
                parseWeChatLoginResponse(
                    rawResponse = rawResponse,
                    invalidResponseMessage = getResourceString(AppResources.wechat_login_response_invalid),
                    httpStatusCode = response.code
                )
            }
        }
    }

    private const val TAG = "AuthRepository"

    /**
     * Needs ApplicationHolder to hold the application before any method here builds an error
     * message.
     */
    private fun getResourceString(resId: Int): String {
        return ApplicationHolder.application.getString(resId)
    }
}
