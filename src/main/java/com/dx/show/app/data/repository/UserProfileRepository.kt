/*
 * Sends a profile update that holds only the fields set on the request, and rejects an all-null
 * request before any network call. The parsed response data is returned, or the server message is
 * returned when there is no data.
 */
package com.dx.show.app.data.repository

import app.network.UserApi
import com.dx.show.app.data.model.entities.parseApiData
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import rxhttp.wrapper.param.RxHttp

object UserProfileRepository {
    suspend fun updateProfile(request: UpdateUserProfileRequest): UserProfileUpdateVO = withContext(Dispatchers.IO) {
        val payload = buildMap<String, Any> {
            request.nickname?.let { put("nickname", it) }
            request.avatar?.let { put("avatar", it) }
            request.avatarTencentFileId?.let { put("avatarTencentFileId", it) }
            request.signature?.let { put("signature", it) }
            // sex is converted with toInt() before sending, so it is posted as an Int.
            request.sex?.let { put("sex", it.toInt()) }
        }
        if (payload.isEmpty()) throw IllegalArgumentException("资料内容不能为空")

        val raw = RxHttp.postJson(UserApi.profileUpdate.url)
            .addAll(payload)
            .executeString()
        val result = raw.parseApiData<UserProfileUpdateVO>(
            "设置用户资料失败",
            object : TypeToken<UserProfileUpdateVO>() {}.type
        )
        // When the response carries no data, a UserProfileUpdateVO holding only the response
        // message is returned instead of null.
        result.data ?: UserProfileUpdateVO(message = result.message)
    }
}
