/*
 * Fetches one page of follow or fan users for a relation scope and tab over HTTP on the IO
 * dispatcher. fetchUserRelations picks an endpoint through createDataSource, sends page and size
 * as query parameters, parses the API envelope into a user list, and drops entries without a
 * userId. Only the current user's own lists are reachable, and the profile scope throws.
 */
package com.dx.show.app.data.repository

import app.network.Route
import app.network.UserListEndpoints
import app.model.RelationScope
import app.model.RelationTab
import com.dx.show.app.data.model.entities.UserRelationUser
import com.dx.show.app.data.model.entities.parseApiData
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import rxhttp.wrapper.param.RxHttp

/**
 * 关注 / 粉丝列表请求仓库。
 *
 * 根据列表来源与 Tab 类型创建独立数据源。
 */
object UserRelationRepository {
    private const val DEFAULT_PAGE = 1
    /**
     * By default a call requests page 1 with 50 users.
     */
    private const val DEFAULT_PAGE_SIZE = 50

    suspend fun fetchUserRelations(
        source: RelationScope,
        tab: RelationTab,
        targetUserId: String? = null,
        page: Int = DEFAULT_PAGE,
        size: Int = DEFAULT_PAGE_SIZE
    ): List<UserRelationUser> = withContext(Dispatchers.IO) {
        val dataSource = createDataSource(source, tab, targetUserId)
        val responseBody = RxHttp.get(dataSource.fullUrl)
            .add("page", page)
            .add("size", size)
            .executeString()
        val listType = object : TypeToken<List<UserRelationUser>>() {}.type
        val response = responseBody.parseApiData<List<UserRelationUser>>(
            "获取关注/粉丝列表失败",
            listType
        )
        (response.data.orEmpty())
            .filter { it.userId != null }
    }

    private fun createDataSource(
        source: RelationScope,
        tab: RelationTab,
        targetUserId: String?
    ): Route {
        return when (source) {
            RelationScope.MINE -> {
                // For MINE, any non-blank targetUserId fails with IllegalArgumentException. Every
                // tab other than FOLLOW maps to the fans list.
                require(targetUserId.isNullOrBlank()) { "我的关注/粉丝列表不需要 targetUserId" }
                if (tab == RelationTab.FOLLOW) {
                    UserListEndpoints.followingList
                } else {
                    UserListEndpoints.fansList
                }
            }

            RelationScope.USER_PROFILE -> {
                // Requests for another user's lists always fail here, before any network request
                // is made.
                throw UnsupportedOperationException("暂未开放查看其他用户的关注/粉丝列表")
            }
        }
    }
}
