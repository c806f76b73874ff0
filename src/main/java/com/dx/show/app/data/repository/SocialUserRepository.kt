/*
 * Loads the frequent-user and visitor lists from the backend. Each is one paged GET run on the IO
 * dispatcher, and its string body goes to parseApiData.
 */
package com.dx.show.app.data.repository

import com.dx.show.app.data.model.entities.FrequentUserVO
import com.dx.show.app.data.model.entities.UserVisitorVO
import com.dx.show.app.data.model.entities.parseApiData
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import rxhttp.wrapper.param.RxHttp
import app.network.UserListEndpoints

object SocialUserRepository {
    private const val DEFAULT_PAGE = 1
    private const val DEFAULT_PAGE_SIZE = 50

    /** 获取常看的人列表 */
    suspend fun fetchFrequentUsers(
        page: Int = DEFAULT_PAGE,
        size: Int = DEFAULT_PAGE_SIZE
    ): List<FrequentUserVO> = withContext(Dispatchers.IO) {
        // executeString waits for the response, so the call runs inside
        // withContext(Dispatchers.IO).
        val body = RxHttp.get(UserListEndpoints.frequentList.url)
            .add("page", page)
            .add("size", size)
            .executeString()
        // The anonymous TypeToken subclass keeps the full List<FrequentUserVO> type, which erasure
        // would otherwise lose, for parseApiData.
        val type = object : TypeToken<List<FrequentUserVO>>() {}.type
        // A null data field becomes an empty list, never null.
        body.parseApiData<List<FrequentUserVO>>("获取常看的人列表失败", type).data 
            ?: emptyList()
    }

    /** 获取访客列表 */
    suspend fun fetchVisitors(
        page: Int = DEFAULT_PAGE,
        size: Int = DEFAULT_PAGE_SIZE
    ): List<UserVisitorVO> = withContext(Dispatchers.IO) {
        // Same flow as fetchFrequentUsers, with the visitor endpoint and element type.
        val body = RxHttp.get(UserListEndpoints.visitorList.url)
            .add("page", page)
            .add("size", size)
            .executeString()
        val type = object : TypeToken<List<UserVisitorVO>>() {}.type
        body.parseApiData<List<UserVisitorVO>>("获取访客列表失败", type).data 
            ?: emptyList()
    }
}
