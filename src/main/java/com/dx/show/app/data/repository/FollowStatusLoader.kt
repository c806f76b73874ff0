/*
 * Fetches the follow status for one target user with a GET that carries targetUserId. The body is
 * parsed as a FollowStatusVO envelope and then unwrapped.
 */
package com.dx.show.app.data.repository

import com.dx.show.app.data.model.entities.FollowStatusVO
import com.dx.show.app.data.model.entities.parseApiData
import com.dx.show.app.data.model.entities.requireData
import app.network.UserMomentVideoRoutes
import com.google.gson.reflect.TypeToken
import rxhttp.wrapper.param.RxHttp

/**
 * [FollowStatusLoader] 目的：加载关注状态数据。
 **/
internal class FollowStatusLoader(
    private val targetId: Long
) {
    suspend operator fun invoke(): FollowStatusVO {
        val response = RxHttp.get(UserMomentVideoRoutes.appUserFollowStatus.fullUrl)
            .add("targetUserId", targetId)
            .executeString()
        val apiData = parseApiData<FollowStatusVO>(
            response,
            "获取关注状态失败",
            object : TypeToken<FollowStatusVO>() {}.type
        )
        // Receives the same message text as the parse step above.
        return apiData.requireData("获取关注状态失败")
    }
}
