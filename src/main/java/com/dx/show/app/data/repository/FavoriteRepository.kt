/*
 * Loads one cursor-paged page of favorites for a content type on the IO dispatcher, then parses
 * the response into a page object.
 */
package com.dx.show.app.data.repository

import com.dx.show.app.data.model.entities.CursorPageVO
import com.dx.show.app.data.model.entities.FavoriteVO
import com.dx.show.app.data.model.entities.parseApiData
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.network.UserListEndpoints
import rxhttp.wrapper.param.RxHttp

/** 收藏列表远端仓库：分页参数 + RxHttp 请求 + 解析。 */
object FavoriteRepository {
    suspend fun fetchFavorites(
        contentType: Int,
        cursorTime: String? = null,
        cursorId: Long? = null,
        size: Int = DEFAULT_PAGE_SIZE
    ): CursorPageVO<FavoriteVO> = withContext(Dispatchers.IO) {
        val request = RxHttp.get(UserListEndpoints.favoriteList.url)
            .add("contentType", contentType)
            .add("size", size)
        // Both cursor values are needed for paging, so a blank time or a missing id asks for the
        // first page.
        if (!cursorTime.isNullOrBlank() && cursorId != null) {
            request.add("cursorTime", cursorTime)
                .add("cursorId", cursorId)
        }
        val body = request.executeString()
        // The anonymous TypeToken subclass keeps the generic arguments that erasure would
        // otherwise hide from Gson.
        val type = object : TypeToken<CursorPageVO<FavoriteVO>>() {}.type
        // Null data yields an empty page rather than null.
        body.parseApiData<CursorPageVO<FavoriteVO>>("获取收藏列表失败", type).data ?: CursorPageVO()
    }

    private const val DEFAULT_PAGE_SIZE = 20
}
