package com.dx.show.app.data.repository

import app.error.AppException
import app.logging.CrashLogger
import app.network.UserApi
import com.dx.show.app.core.util.PhoneNumberValidator
import com.dx.show.app.data.model.entities.ensureApiSuccess
import com.dx.show.app.data.model.entities.parseApiData
import com.dx.show.app.data.model.entities.requireData
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.RequestBody.Companion.toRequestBody
import rxhttp.wrapper.coroutines.CallAwait
import rxhttp.wrapper.param.RxHttp
import rxhttp.wrapper.parse.SmartParser

/**
 * 用户仓库
 */
object UserRepository {

    private const val TAG_PROFILE_IM_ALLOW_TYPE = "Tag_Profile_IM_AllowType"
    private const val TAG_PROFILE_IM_GENDER = "Tag_Profile_IM_Gender"
    private const val TAG_PROFILE_IM_IMAGE = "Tag_Profile_IM_Image"
    private const val TAG_PROFILE_IM_NICK = "Tag_Profile_IM_Nick"
    private const val TAG_PROFILE_IM_SELF_SIGNATURE = "Tag_Profile_IM_SelfSignature"
    
    /**
     * 获取用户信息
     */

    suspend fun getUserInfo(userId: String? = null): AppUserInfo {
        // executeString blocks the calling thread, so the request runs on the IO dispatcher.
        return withContext(Dispatchers.IO) {
            val requestedUserId = userId?.trim().orEmpty()
            val request = RxHttp.get(UserApi.userInfo.url).apply {
                // With a null or blank id, the request carries no userId parameter at all.
                if (requestedUserId.isNotBlank()) {
                    add("userId", requestedUserId)
                }
            }
            val json = request.executeString()
            // The nullable type lets parsing accept a missing data field; requireData then decides
            // whether that is an error.
            val type = object : TypeToken<AppUserInfo?>() {}.type
            json.parseApiData<AppUserInfo?>("获取用户信息失败", type)
                .requireData("获取用户信息失败")
        }
    }

    suspend fun searchUser(keyword: String): UserSearchResult? {
        return withContext(Dispatchers.IO) {
            val normalizedKeyword = keyword.trim()
            // A blank or whitespace-only keyword returns null without sending any request.
            if (normalizedKeyword.isBlank()) return@withContext null

            // The same trimmed keyword is sent under both the "keyword" and "query" fields.
            val json = RxHttp.postJson(UserApi.search.url)
                .add("keyword", normalizedKeyword)
                .add("query", normalizedKeyword)
                .executeString()

            val type = object : TypeToken<UserSearchResult>() {}.type
            json.parseApiData<UserSearchResult>("搜索用户失败", type).data
        }
    }
    
    suspend fun changePhone(
        newPhoneCode: String,
        newPhone: String,
        code: String
    ): Boolean {
        return withContext(Dispatchers.IO) {
            val json = RxHttp.postJson(UserApi.changePhone.url)
                .add("newPhoneCode", PhoneNumberValidator.normalizeCountryCode(newPhoneCode))
                .add("newPhone", newPhone)
                .add("code", code)
                .executeString()
            val type = object : com.google.gson.reflect.TypeToken<Boolean>() {}.type
            val result = json.parseApiData<Boolean>("手机号更换失败", type)
            // Success requires data to be exactly true; both false and null throw with the
            // server's code and message.
            if (result.data == true) true else throw AppException(result.code.toString(), result.message)
        }
    }

    suspend fun resetPassword(
        phoneCode: String,
        phone: String,
        code: String,
        newPassword: String,
        confirmPassword: String
    ): Boolean {
        return withContext(Dispatchers.IO) {
            val json = RxHttp.postJson(UserApi.updatePassword.url)
                .add("phoneCode", PhoneNumberValidator.normalizeCountryCode(phoneCode))
                .add("phone", phone)
                .add("code", code)
                .add("newPassword", newPassword)
                .add("confirmPassword", confirmPassword)
                .executeString()
            val type = object : com.google.gson.reflect.TypeToken<Boolean>() {}.type
            val result = json.parseApiData<Boolean>("密码修改失败", type)
            // Only an explicit false counts as failure here; a null data field falls through and
            // reports success, unlike changePhone.
            if (result.data == false) throw AppException(result.code.toString(), result.message) else true
        }
    }

    suspend fun unbindWechat(): Boolean {
        return withContext(Dispatchers.IO) {
            // 发送空请求体
            val request = rxhttp.wrapper.param.RxHttp.postBody(UserApi.wechatUnbind.url)
                .setBody(ByteArray(0).toRequestBody())

            val json = CallAwait(request, SmartParser.wrap(String::class.java)).await()
            val type = object : com.google.gson.reflect.TypeToken<Boolean>() {}.type
            val result = json.parseApiData<Boolean>("解除微信登录绑定失败", type)
            val ok = result.requireData("解除微信登录绑定失败")
            // A false result is logged before throwing, marking it as a server-side rejection
            // rather than a parse outcome.
            if (!ok) {
                CrashLogger.warn("UserRepository", "stage=wechat_login_unbind_rejected")
                throw AppException(result.code.toString(), result.message)
            }
            true
        }
    }

    suspend fun cancelAccount(): Boolean {
        return withContext(Dispatchers.IO) {
            val json = RxHttp.postForm(UserApi.cancelAccount.url).executeString()
            // The true result is reached only when ensureApiSuccess returns normally.
            ensureApiSuccess(json, "账号注销失败")
            true
        }
    }
}
