/*
 * Runs a paged home search. The keyword, tab, page number and page size are serialized with the
 * shared Gson into a JSON object whose fields form the posted body. The response is then unwrapped
 * into a HomeSearchVO.
 */
package com.dx.show.app.data.repository

import app.logging.GsonUtils
import app.network.SearchEndpoints
import com.dx.show.app.data.model.entities.HomeSearchRequest
import com.dx.show.app.data.model.entities.HomeSearchVO
import com.dx.show.app.data.model.entities.parseApiData
import com.dx.show.app.data.model.entities.requireData
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import rxhttp.wrapper.param.RxHttp

object HomeSearchRepository {
    suspend fun search(keyword: String, tab: Int, current: Int, size: Int): HomeSearchVO? =
        withContext(Dispatchers.IO) {
            val request = HomeSearchRequest(
                current = current,
                size = size,
                keyword = keyword,
                tab = tab
            )
            // executeString blocks until the response arrives, which is why this runs on
            // Dispatchers.IO.
            RxHttp.postJson(SearchEndpoints.search.url)
                .addAll(GsonUtils.sharedGson.toJsonTree(request).asJsonObject)
                .executeString()
                .parseApiData<HomeSearchVO>("搜索失败", object : TypeToken<HomeSearchVO>() {}.type)
                .requireData("搜索失败")
        }
}
