/*
 * Fetches one cursor-based page of watch history from the history list endpoint on the IO
 * dispatcher. The optional content type filters the list, and the cursor pair, when given, sets
 * where the page starts. A response without data becomes an empty CursorPageVO instead of null.
 */
package com.dx.show.app.data.repository

import com.dx.show.app.data.model.entities.CursorPageVO
import com.dx.show.app.data.model.entities.HistoryRecordVO
import com.dx.show.app.data.model.entities.parseApiData
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import rxhttp.wrapper.param.RxHttp
import app.network.UserListEndpoints

object HistoryRepository {
    private const val DEFAULT_PAGE_SIZE = 20

    private class CursorPageHistoryType : TypeToken<CursorPageVO<HistoryRecordVO>>()

    suspend fun fetchHistory(
        contentType: Int? = null,
        cursorTime: String? = null,
        cursorId: Long? = null,
        size: Int = DEFAULT_PAGE_SIZE
    ): CursorPageVO<HistoryRecordVO> = withContext(Dispatchers.IO) {
        val request = RxHttp.get(UserListEndpoints.historyList.url)
            .add("size", size)
        contentType?.let { request.add("contentType", it) }
        /**
         * The cursor is added only when the time is non-blank and the id is non-null; if either is
         * missing, the request carries no cursor at all.
         */
        cursorTime?.takeIf { it.isNotBlank() }?.let { safeCursorTime ->
            cursorId?.let { safeCursorId ->
                request.add("cursorTime", safeCursorTime)
                request.add("cursorId", safeCursorId)
            }
        }
        val response = request.executeString()
        parseApiData<CursorPageVO<HistoryRecordVO>>(response, "获取观看历史失败", CursorPageHistoryType().type).data
            ?: CursorPageVO<HistoryRecordVO>()
    }
}
