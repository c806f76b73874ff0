/*
 * Posts a follow or unfollow request for a target user and returns the follow status parsed from
 * the response.
 */
package com.dx.show.app.data.repository

import com.dx.show.app.data.model.entities.FollowStatusVO
import com.dx.show.app.data.model.entities.parseApiData
import com.dx.show.app.data.model.entities.requireData
import com.google.gson.reflect.TypeToken
import app.network.UserMomentVideoRoutes
import rxhttp.wrapper.param.RxHttp

internal class FollowToggleRequest(
    private val followed: Boolean,
    private val targetId: Long,
) {
    /**
     * Subclassing TypeToken keeps FollowStatusVO as the full type, which parseApiData receives as
     * a Type.
     */
    private class FollowStatusTypeToken : TypeToken<FollowStatusVO>()

    suspend operator fun invoke(): FollowStatusVO {
        /**
         * When followed is true the request goes to the follow route, otherwise to the unfollow
         * route; the error message chosen below follows the same flag.
         */
        val route = if (followed) UserMomentVideoRoutes.appUserFollow else UserMomentVideoRoutes.appUserUnfollow
        val raw = RxHttp.postJson(route.fullUrl)
            .add("targetUserId", targetId)
            .executeString()
        return parseApiData<FollowStatusVO>(
            raw,
            if (followed) "关注失败" else "取消关注失败",
            FollowStatusTypeToken().type,
        ).requireData(if (followed) "关注失败" else "取消关注失败")
    }
}
